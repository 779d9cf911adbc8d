package com.norvazo.residentapp.model

/**
 * Its shape matches VpGetUserProfileResponse, and only the type of the non-null data field
 * differs.
 */
data class VpGetVmsQridResponse(val Status: Int, val data: VpGetVmsQridResponseData, val message: String)
