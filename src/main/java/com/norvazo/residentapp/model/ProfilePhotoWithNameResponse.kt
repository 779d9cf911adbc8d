/*
 * Response envelope holding error number, message and payload; status is read from the JSON key
 * Status.
 */
package com.norvazo.residentapp.model

import com.google.gson.annotations.SerializedName

data class ProfilePhotoWithNameResponse(
    val ErrorNo: Int,
    @SerializedName("Status") val status: Int,
    val data: ProfilePhotoWithNameResponseData,
    val message: String
)
