package com.norvazo.residentapp.model

/**
 * Unlike Sosignup2Response, this uses lowercase message and carries no ErrorNo.
 */
data class TonesettingsResponse(
    val Status: Int,
    val data: TonesettingsResponseData,
    val message: String
)
