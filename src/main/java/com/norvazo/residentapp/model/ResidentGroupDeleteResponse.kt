package com.norvazo.residentapp.model

/**
 * Response of ResidentGroup data which will be received when deleted an group
 */
data class ResidentGroupDeleteResponse (
    val Status: Int,
    val data: ResidentGroupDeleteResponseData,
    val message: String
)
