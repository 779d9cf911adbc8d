/*
 * Request object pairing a residentid with a secretkey, both held as strings.
 */
package com.norvazo.residentapp.model

data class ResidentAddressGetRequest(
    val residentid: String,
    val secretkey: String
)
