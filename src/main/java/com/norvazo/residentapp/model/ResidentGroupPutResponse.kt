package com.norvazo.residentapp.model

import com.google.gson.annotations.SerializedName

/**
 * Response of Resident Group data which will be received when updated an group
 */
data class ResidentGroupPutResponse (
    @SerializedName("Status") val status: Int,
    val data: ResidentGroupPutResponseData,
    val message: String
)
