/*
 * Inner data object of PutAppSupportResponse, holding one integer, CCID.
 */
package com.norvazo.residentapp.model

data class PutAppSupportResponseData(
    val CCID: Int
)
