package com.norvazo.residentapp.model

/**
 * Response of Resident Group data which will be received when updated an group
 */
data class ResidentGroupPutResponse (
    val Status: Int,
    val data: ResidentGroupPutResponseData,
    val message: String
)
