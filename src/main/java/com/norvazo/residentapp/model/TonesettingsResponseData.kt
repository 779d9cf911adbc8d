/*
 * Tone settings response payload, read by Gson from a JSON key named UPDATED.
 */
package com.norvazo.residentapp.model

data class TonesettingsResponseData(
    val UPDATED: String
)
