/*
 * Support message body: resident id, secret key, mobile number, title and suggestion.
 */
package com.norvazo.residentapp.model

data class PutAppSupportRequest(
    val residentid: String,
    val secretkey: String,
    val msg_title: String,
    val mobile_number: String,
    val suggestion: String

)
