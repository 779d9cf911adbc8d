/*
 * Gson maps this country-list reply; status is read from the capitalized JSON key "Status", data
 * and message by field name.
 */
package com.norvazo.residentapp.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class GetCountryListResponse(
    @SerializedName("Status") val status: Int,
    val data: ArrayList<GetCountryListResponseData>,
    val message: String
)
