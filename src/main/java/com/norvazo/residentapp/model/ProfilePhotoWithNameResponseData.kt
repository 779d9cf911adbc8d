/*
 * Payload holding image, name, toneplay and wallet balance, each kept as a string.
 */
package com.norvazo.residentapp.model

data class ProfilePhotoWithNameResponseData(
    val WALLET_BALANCE: String,
    val image: String,
    val name: String,
    val toneplay: String
)
