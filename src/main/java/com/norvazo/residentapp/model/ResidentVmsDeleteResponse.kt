package com.norvazo.residentapp.model

/**
 * Field names differ in casing: Status is capitalized, while data and message are lowercase.
 */
data class ResidentVmsDeleteResponse(
    val Status: Int,
    val data: ResidentVmsDeleteResponseData,
    val message: String
)
