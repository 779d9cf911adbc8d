package com.norvazo.residentapp.model

import com.google.gson.annotations.SerializedName

/**
 * Response of ResidentGroup data which will be received when deleted an group
 */
data class ResidentGroupDeleteResponse (
    @SerializedName("Status") val status: Int,
    val data: ResidentGroupDeleteResponseData,
    val message: String
)
