/*
 * Wraps an address update reply: an integer Status, a ResidentAddressResponseData payload and a
 * message.
 */
package com.norvazo.residentapp.model

data class ResidentAddressResponse (
	val Status : Int,
	val data : ResidentAddressResponseData,
	val message : String
)
