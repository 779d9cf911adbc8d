package com.norvazo.residentapp.model

/**
 * Not a data class, so equals compares identity rather than field values.
 */
class Sosignup2Response(
    var Status: Int, var Message: String,
    var ErrorNo: Int, var data: Sosignup2ResponseData
)
