/*
 * Signup response payload; with no annotations, JSON keys must match these uppercase names.
 */
package com.norvazo.residentapp.model

data class Sosignup2ResponseData(
    var RESIDENT_ID: Int,
    var SECRETKEY: String,
    var DISPLAY_ADS: Int,
    var DISPLAY_MESSAGE: String,
    var DISPLAY_URL_PATH: String
)
