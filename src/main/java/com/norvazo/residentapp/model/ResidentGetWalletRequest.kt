/*
 * Request that carries only a resident id and a secret key, both as strings.
 */
package com.norvazo.residentapp.model

data class ResidentGetWalletRequest (

	val residentid : String,
	val secretkey : String
)
