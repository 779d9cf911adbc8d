/*
 * Wraps a delete result, where Gson reads "Status" into status next to the nested data and
 * message.
 */
package com.norvazo.residentapp.model

import com.google.gson.annotations.SerializedName

data class ResidentVmsDeleteResponse(
    @SerializedName("Status") val status: Int,
    val data: ResidentVmsDeleteResponseData,
    val message: String
)
