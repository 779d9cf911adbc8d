package com.norvazo.residentapp.model

import com.google.gson.annotations.SerializedName

/**
 *  Response of ResidentGroup data which will be received when get the groups list
 */
data class ResidentGroupGetResponse (
    val ErrorNo: Int,
    @SerializedName("Status") val status: Int,
    val data: ArrayList<GroupData>,
    val message: String
)
