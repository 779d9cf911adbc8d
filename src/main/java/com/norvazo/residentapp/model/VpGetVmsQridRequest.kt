/*
 * Mutable residentid and secretkey pair, with the same two fields as VpGetUserProfileRequest.
 */
package com.norvazo.residentapp.model

class VpGetVmsQridRequest(var residentid: String, var secretkey: String)
