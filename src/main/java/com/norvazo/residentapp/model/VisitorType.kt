package com.norvazo.residentapp.model

import com.google.gson.annotations.SerializedName

/**
 * Has the same shape as VisitorPurpose, but the two types stay distinct and never compare equal.
 */
data class VisitorType(val ORDER: Int, @SerializedName("TITLE_NAME") val tITLE_NAME: String)
