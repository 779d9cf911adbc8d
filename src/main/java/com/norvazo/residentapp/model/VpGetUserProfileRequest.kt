/*
 * Mutable holder for residentid and secretkey strings; as a plain class it gets no generated
 * equals, hashCode or copy.
 */
package com.norvazo.residentapp.model

class VpGetUserProfileRequest(var residentid: String, var secretkey: String)
