package com.norvazo.residentapp.model

import java.util.ArrayList

/**
 * Same shape as GetCountryListResponse; data is a mutable java.util.ArrayList.
 */
data class GetVisitorInformationResponse(
    val Status: Int,
    val data: ArrayList<GetVisitorInformationResponseData>,
    val message: String
)
