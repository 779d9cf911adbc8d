/*
 * Holds everything needed to request a visitor pass as one immutable value with nineteen String
 * fields: resident and site identifiers, a key, and the visitor's contact, address, purpose,
 * vehicle and remarks details.
 */
package com.norvazo.residentapp.model

/**
 * Every property is a non-null String with no default, so a caller must supply all nineteen;
 * equals, hashCode and copy work field by field.
 */
data class ResidentIssuePassRequest( val residentid: String,
                                     val secretkey: String,
                                     val said: String,
                                     val siteid: String,
                                     val visitor_country_code: String,
                                     val visitor_mobile_number: String,
                                     val visitor_purpose: String,
                                     val visitor_type: String,
                                     val visitor_unit_no: String,
                                     val visitor_block_no: String,
                                     val visitor_building: String,
                                     val visitor_street_name: String,
                                     val visitor_area: String,
                                     val visitor_country: String,
                                     val visitor_postal_code: String,
                                     val visitor_security_check: String,
                                     val visitor_company_name: String,
                                     val visitor_vehicle_no: String,
                                     val visitor_remarks: String
)
