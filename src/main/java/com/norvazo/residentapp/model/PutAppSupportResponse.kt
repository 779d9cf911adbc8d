package com.norvazo.residentapp.model

/**
 * These properties have no serialization annotations, so each property name is used exactly as
 * written.
 */
data class PutAppSupportResponse(
    val ErrorNo: Int,
    val Status: Int,
    val data: PutAppSupportResponseData,
    val message: String
)
