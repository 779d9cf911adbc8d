/*
 * Phone contact record whose isSelected flag alone can change after construction.
 */
package com.norvazo.residentapp.model

data class Contact(
    val pos : Int,
    val name :String,
    val phoneNumber:String,
    val photo_uri : String,
    val countryCode : String,
    var isSelected : Boolean
)
