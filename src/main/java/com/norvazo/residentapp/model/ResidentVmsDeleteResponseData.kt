/*
 * Holds the single DELETED value of a delete result, kept as a string.
 */
package com.norvazo.residentapp.model

data class ResidentVmsDeleteResponseData(
    val DELETED: String
)
