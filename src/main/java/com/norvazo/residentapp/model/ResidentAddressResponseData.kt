/*
 * Payload of an address update reply, holding a single string field, UPDATED.
 */
package com.norvazo.residentapp.model

data class ResidentAddressResponseData (
	val UPDATED : String
)
