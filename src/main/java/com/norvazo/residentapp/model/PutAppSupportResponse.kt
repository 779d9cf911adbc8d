/*
 * Reply model that Gson fills, reading the JSON "Status" key into status, alongside ErrorNo, data
 * and message.
 */
package com.norvazo.residentapp.model

import com.google.gson.annotations.SerializedName

data class PutAppSupportResponse(
    val ErrorNo: Int,
    @SerializedName("Status") val status: Int,
    val data: PutAppSupportResponseData,
    val message: String
)
