package com.norvazo.residentapp.model

import java.util.ArrayList

/**
 * data is declared as a mutable java.util.ArrayList, not a read-only Kotlin List.
 */
data class ResidentAddressGetResponse(
    val Status: Int,
    val data: ArrayList<Address>,
    val message: String
)
