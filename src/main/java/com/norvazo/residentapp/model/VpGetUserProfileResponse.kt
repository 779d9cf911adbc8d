/*
 * Wraps an integer Status, a message string and a VpGetUserProfileResponseData payload as one
 * immutable value.
 */
package com.norvazo.residentapp.model

data class VpGetUserProfileResponse(val Status: Int, val data: VpGetUserProfileResponseData, val message: String)
