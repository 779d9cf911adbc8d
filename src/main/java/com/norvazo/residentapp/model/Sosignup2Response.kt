/*
 * Gson fills status, message and errorNo from capitalised JSON keys, and reads data under its own
 * name.
 */
package com.norvazo.residentapp.model

import com.google.gson.annotations.SerializedName

class Sosignup2Response(
    @SerializedName("Status") var status: Int, @SerializedName("Message") var message: String,
    @SerializedName("ErrorNo") var errorNo: Int, var data: Sosignup2ResponseData
)
