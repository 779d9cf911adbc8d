package com.norvazo.residentapp.model

/**
 * Request of ResidentGroup data which will be sent when make an server call to
 * get the ResidentGroup information
 */
data class ResidentGroupGetRequest (
    val residentid: String,
    val secretkey: String
)
