package com.norvazo.residentapp.model

/**
 * ErrorNo and Status are ints. Both lists are declared as non-null ArrayLists.
 */
data class ResidentPurposeListResponse(
    val ErrorNo: Int,
    val Message: String,
    val Status: Int,
    val Visitor_Purpose: ArrayList<VisitorPurpose>,
    val Visitor_Type: ArrayList<VisitorType>
)
