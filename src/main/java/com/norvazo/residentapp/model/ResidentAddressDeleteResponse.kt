package com.norvazo.residentapp.model

/**
 * Unlike PutAppSupportResponse, this response has no ErrorNo field, only Status and message.
 */
data class ResidentAddressDeleteResponse(
    val Status: Int,
    val data: ResidentAddressDeleteResponseData,
    val message: String
)
