/*
 * Groups eight profile fields, from vms_aboutyou to vms_profession, into one immutable value, each
 * declared as a non-nullable String.
 */
package com.norvazo.residentapp.model

data class VpGetUserProfileResponseData(
        val vms_aboutyou: String,
        val vms_companyname: String,
        val vms_gender: String,
        val vms_local_country_code: String,
        val vms_mobile: String, val vms_name: String,
        val vms_photo: String, val vms_profession: String
)
