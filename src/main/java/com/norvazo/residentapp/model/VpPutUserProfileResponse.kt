/*
 * Pairs an integer Status and a message with a nested VpPutUserProfileResponseData payload.
 */
package com.norvazo.residentapp.model

data class VpPutUserProfileResponse(
    val Status: Int,
    val data: VpPutUserProfileResponseData,
    val message: String
)
