/*
 * Wallet reply with integer ErrorNo and Status, a balance payload and a message.
 */
package com.norvazo.residentapp.model

data class ResidentGetWalletResponse (
    val ErrorNo:Int,
	val Status : Int,
	val data : ResidentGetWalletResponseData,
	val message : String
)
