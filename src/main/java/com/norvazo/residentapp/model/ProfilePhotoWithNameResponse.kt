package com.norvazo.residentapp.model

/**
 * data is declared non-null, so every instance needs a payload object.
 */
data class ProfilePhotoWithNameResponse(
    val ErrorNo: Int,
    val Status: Int,
    val data: ProfilePhotoWithNameResponseData,
    val message: String
)
