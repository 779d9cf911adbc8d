/*
 * Wallet payload holding a single WALLET_BALANCE value, typed as Double rather than an integer.
 */
package com.norvazo.residentapp.model

data class ResidentGetWalletResponseData (
	val WALLET_BALANCE : Double
)
