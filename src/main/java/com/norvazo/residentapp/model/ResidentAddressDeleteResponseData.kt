/*
 * Inner data object of ResidentAddressDeleteResponse, carrying one String field, DELETED.
 */
package com.norvazo.residentapp.model

data class ResidentAddressDeleteResponseData(
    val DELETED: String
)
