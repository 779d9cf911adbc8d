/*
 * Carries a resident id and a secret key, both as plain strings.
 */
package com.norvazo.residentapp.model

data class ResidentPurposeListRequest(
    val residentid: String,
    val secretkey: String
)
