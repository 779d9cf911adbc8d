/*
 * Wraps a single UPDATED string as the payload of VpPutUserProfileResponse.
 */
package com.norvazo.residentapp.model

data class VpPutUserProfileResponseData(
    val UPDATED: String
)
