/*
 * Reply model that reads "Status" into status, keeps data as an ArrayList of Address entries, and
 * adds a message.
 */
package com.norvazo.residentapp.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class ResidentAddressGetResponse(
    @SerializedName("Status") val status: Int,
    val data: ArrayList<Address>,
    val message: String
)
