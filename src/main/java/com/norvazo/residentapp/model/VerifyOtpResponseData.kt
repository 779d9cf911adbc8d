/*
 * Immutable value carrying a mobile number, a numeric OTP code held as a Long, and an SMS status
 * string.
 */
package com.norvazo.residentapp.model

data class VerifyOtpResponseData(val MOBILE_NO: String, val OTP_CODE: Long, val SMS_STATUS: String)
