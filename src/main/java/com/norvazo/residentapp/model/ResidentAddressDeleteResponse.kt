/*
 * Reply model whose status comes from the JSON "Status" key, alongside data and message.
 */
package com.norvazo.residentapp.model

import com.google.gson.annotations.SerializedName

data class ResidentAddressDeleteResponse(
    @SerializedName("Status") val status: Int,
    val data: ResidentAddressDeleteResponseData,
    val message: String
)
