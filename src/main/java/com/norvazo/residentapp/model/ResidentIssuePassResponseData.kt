package com.norvazo.residentapp.model

import com.google.gson.annotations.SerializedName

/**
 * Every field except PASS_ID is a String, WALLET_BALANCE included; PASS_ID alone is a Long.
 */
data class ResidentIssuePassResponseData(
    val DATE: String,
    val NEW_VISITOR: String,
    @SerializedName("PASS_ID") val pASS_ID: Long,
    val SHOW_MESSAGE: String,
    val TIME: String,
    @SerializedName("WALLET_BALANCE") val wALLET_BALANCE: String
)
