/*
 * Carries the resident id, the secret key and the record id recid, all as strings.
 */
package com.norvazo.residentapp.model

data class ResidentVmsDeleteRequest(
    val residentid: String,
    val secretkey: String,
    val recid: String
)
