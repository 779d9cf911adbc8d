/*
 * Only status is renamed, so Gson reads data and message from lowercase keys.
 */
package com.norvazo.residentapp.model

import com.google.gson.annotations.SerializedName

data class TonesettingsResponse(
    @SerializedName("Status") val status: Int,
    val data: TonesettingsResponseData,
    val message: String
)
