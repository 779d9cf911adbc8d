/*
 * Gson maps this visitor-information reply; status is read from the JSON key "Status", data and
 * message by field name.
 */
package com.norvazo.residentapp.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class GetVisitorInformationResponse(
    @SerializedName("Status") val status: Int,
    val data: ArrayList<GetVisitorInformationResponseData>,
    val message: String
)
