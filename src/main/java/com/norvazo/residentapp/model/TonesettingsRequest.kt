/*
 * Request carrying a resident id, secret key and tone setting, all as strings.
 */
package com.norvazo.residentapp.model

class TonesettingsRequest (var residentid:String, var secretkey:String, var toneplay:String){}
