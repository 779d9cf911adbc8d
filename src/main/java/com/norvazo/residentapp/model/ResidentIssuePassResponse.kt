/*
 * Pairs the nested result data with a message and integer status.
 */
package com.norvazo.residentapp.model

data class ResidentIssuePassResponse(val data: ResidentIssuePassResponseData, val message: String, val status: Int)
