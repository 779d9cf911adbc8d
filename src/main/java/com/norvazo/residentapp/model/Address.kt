/*
 * Immutable resident address record: an integer id plus string tag, area, building, block, unit,
 * street, postal code and country.
 */
package com.norvazo.residentapp.model

data class Address(
    val id: Int,
    val resident_addr_tag: String,
    val resident_area: String,
    val resident_bldg_name: String,
    val resident_blockno: String,
    val resident_country: String,
    val resident_postalcode: String,
    val resident_streetname: String,
    val resident_unitno: String

)
