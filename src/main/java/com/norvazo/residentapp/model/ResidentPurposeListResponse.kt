/*
 * Gson maps the JSON key "Status" onto status, while the other properties must match their JSON
 * keys exactly, including case.
 */
package com.norvazo.residentapp.model

import com.google.gson.annotations.SerializedName

data class ResidentPurposeListResponse(
    val ErrorNo: Int,
    val Message: String,
    @SerializedName("Status") val status: Int,
    val Visitor_Purpose: ArrayList<VisitorPurpose>,
    val Visitor_Type: ArrayList<VisitorType>
)
