/*
 * Immutable value holder pairing a numeric id with a resident group's name, photo, role and
 * address parts, all kept as strings.
 */
package com.norvazo.residentapp.model

data class GroupData(
    val id: Int,
    val resident_addr_tag: String,
    val resident_area: String,
    val resident_bldg_name: String,
    val resident_blockno: String,
    val resident_country: String,
    val resident_group_name: String,
    val resident_group_photo: String,
    val resident_group_role: String,
    val resident_postalcode: String,
    val resident_streetname: String,
    val resident_unitno: String
)
