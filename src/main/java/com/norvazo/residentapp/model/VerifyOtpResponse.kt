package com.norvazo.residentapp.model

/**
 * ErrorNo is a Long here, while Sosignup2Response holds it as Int.
 */
data class VerifyOtpResponse(val Status: Int, val Message: String, val ErrorNo: Long, val data: VerifyOtpResponseData)
