/*
 * Request body naming a phone by country code and mobile number, both strings.
 */
package com.norvazo.residentapp.model

data class VerifyOtpRequest (
    val country_code :String,
    val mobile  :String
)
