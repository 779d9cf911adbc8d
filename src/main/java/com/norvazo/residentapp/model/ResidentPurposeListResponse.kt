package com.norvazo.residentapp.model

import com.google.gson.annotations.SerializedName

/**
 * ErrorNo and Status are ints. Both lists are declared as non-null ArrayLists.
 */
data class ResidentPurposeListResponse(
    val ErrorNo: Int,
    val Message: String,
    @SerializedName("Status") val status: Int,
    @SerializedName("Visitor_Purpose") val visitor_Purpose: ArrayList<VisitorPurpose>,
    @SerializedName("Visitor_Type") val visitor_Type: ArrayList<VisitorType>
)
