/*
 * Holds a resident address update as all-string fields: resident id and secret key, then tag,
 * unit, block, building, street, area, country and postal code.
 */
package com.norvazo.residentapp.model

data class ResidentAddressPutRequest (
	val residentid : String,
	val secretkey : String,
	val resident_tag : String,
	val resident_unit_no : String,
	val resident_block_no : String,
	val resident_building : String,
	val resident_street_name : String,
	val resident_area : String,
	val resident_country : String,
	val resident_postal_code : String
)
