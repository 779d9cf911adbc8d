package com.norvazo.residentapp.model

import com.google.gson.annotations.SerializedName

/**
 * Has the same shape as VisitorType, but data-class equality never matches across the two types.
 */
data class VisitorPurpose(val ORDER: Int, @SerializedName("TITLE_NAME") val tITLE_NAME: String)
