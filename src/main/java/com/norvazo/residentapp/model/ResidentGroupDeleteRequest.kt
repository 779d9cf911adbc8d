/*
 * Group delete request: a resident id, a secret key and a recid, all as strings.
 */
package com.norvazo.residentapp.model

data class ResidentGroupDeleteRequest (
		val residentid: String,
		val secretkey : String,
		val recid : String
)
