/*
 * Holds an issued pass's details; PASS_ID is the only numeric field, and all the others are
 * strings.
 */
package com.norvazo.residentapp.model

data class ResidentIssuePassResponseData(
    val DATE: String,
    val NEW_VISITOR: String,
    val PASS_ID: Long,
    val SHOW_MESSAGE: String,
    val TIME: String,
    val WALLET_BALANCE: String
)
