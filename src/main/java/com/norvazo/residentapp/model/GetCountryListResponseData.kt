/*
 * One country entry with code, flag, name and order, all held as strings.
 */
package com.norvazo.residentapp.model

data class GetCountryListResponseData(
    val country_code: String,
    val country_flag: String,
    val country_name: String,
    val country_order: String
)
