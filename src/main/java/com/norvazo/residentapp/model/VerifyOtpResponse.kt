/*
 * Gson maps capitalised keys to status, message and errorNo; errorNo is a Long here but an Int in
 * the signup response.
 */
package com.norvazo.residentapp.model

import com.google.gson.annotations.SerializedName

data class VerifyOtpResponse(@SerializedName("Status") val status: Int, @SerializedName("Message") val message: String, @SerializedName("ErrorNo") val errorNo: Long, val data: VerifyOtpResponseData)
