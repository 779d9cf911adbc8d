/*
 * Holds signup request values as mutable strings; each starts empty, so any field never assigned
 * stays an empty string.
 */
package com.norvazo.residentapp.model

class Sosignup2Request {

     var mobile : String = ""
     var country_code : String = ""
     var otp_code : String = ""
     var otp_verified : String = ""
     var deviceid : String = ""
     var manufacturer : String = ""
     var version : String = ""
     var platform : String = ""
     var model : String = ""
     var longitude : String = ""
     var latitude : String = ""


}
