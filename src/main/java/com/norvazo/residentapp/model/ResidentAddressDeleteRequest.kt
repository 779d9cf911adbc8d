/*
 * Request object carrying three strings together: residentid, secretkey and recid.
 */
package com.norvazo.residentapp.model

data class ResidentAddressDeleteRequest(
    val residentid: String,
    val secretkey: String,
    val recid: String
)
