/*
 * Holds the fixed settings for the backend client: the base URLs, connection and read timeouts,
 * the media types, and the path of every endpoint that ApiInterface annotates.
 */
package com.norvazo.residentapp.api

/**
 * Every path below starts with "/". Retrofit therefore resolves it from the host root of this base
 * URL, and any path segment added here would be dropped.
 */
const val BASEURL: String = "https://www.api-host.example/"

const val IMAGEBASEURL: String = "https://www.api-host.example/"

/**
 * These are plain numbers with no unit attached. Their meaning depends on the HTTP client setup
 * that reads them.
 */
const val TIMEOUT_CONNECTION = 5
const val TIMEOUT_READ = 5

const val ACCEPT_TYPE = "application/vnd.sampleapp.v1+json"
const val CONTENT_TYPE = "application/json"

/*METHOD*/


const val sosignup1: String = "/api/resident_signup1"
const val sologin: String = "/api/sologin"
const val sosignup2: String = "/api/resident_signup2"
const val resident_vms_delete: String = "/api/resident_vms_delete"
const val resident_purpose_list: String = "/api/resident_purpose_list"
const val resident_group_delete: String = "/api/resident_group_delete"
const val resident_group_put: String = "/api/resident_group_put"
const val resident_group_get: String = "/api/resident_group_get"
const val resident_get_wallet: String = "/api/resident_get_wallet"
const val get_visitor_information: String = "/api/get_visitor_information"
/**
 * The constant name and the path differ. This one sends to resident_qrid, so look it up by the
 * constant name, not the path.
 */
const val vp_get_vms_qrid: String = "/api/resident_qrid"
const val resident_address_get: String = "/api/resident_address_get"
const val resident_address_put: String = "/api/resident_address_put"
const val resident_address_delete: String = "/api/resident_address_delete"
const val profile_photo_with_name: String = "/api/resident_photo_name"
const val get_country_list: String = "/api/get_resident_country_list"
const val tonesettings: String = "/api/resident_put_tonesettings"
const val put_app_support: String = "/api/resident_support"
const val vp_get_user_profile: String ="/api/vp_get_user_profile"
const val vp_put_user_profile: String ="/api/vp_put_user_profile"
const val resident_issue_pass: String ="/api/resident_issue_pass"
