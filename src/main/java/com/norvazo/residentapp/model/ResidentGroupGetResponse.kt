package com.norvazo.residentapp.model

/**
 *  Response of ResidentGroup data which will be received when get the groups list
 */
data class ResidentGroupGetResponse (
    val ErrorNo: Int,
    val Status: Int,
    val data: ArrayList<GroupData>,
    val message: String
)
