/*
 * Immutable response wrapping an integer status, a message and a VpGetVmsQridResponseData payload.
 */
package com.norvazo.residentapp.model

import com.google.gson.annotations.SerializedName

data class VpGetVmsQridResponse(@SerializedName("Status") val status: Int, val data: VpGetVmsQridResponseData, val message: String)
