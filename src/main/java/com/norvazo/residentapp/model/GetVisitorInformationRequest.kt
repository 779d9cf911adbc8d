/*
 * Visitor-information request carrying a resident id and secret key, both mutable strings.
 */
package com.norvazo.residentapp.model

class GetVisitorInformationRequest (var residentid : String,

                                    var secretkey : String)
