package com.norvazo.residentapp.model

import java.util.ArrayList

/**
 * data is a mutable java.util.ArrayList; holders of the same instance see changes.
 */
data class GetCountryListResponse(
    val Status: Int,
    val data: ArrayList<GetCountryListResponseData>,
    val message: String
)
