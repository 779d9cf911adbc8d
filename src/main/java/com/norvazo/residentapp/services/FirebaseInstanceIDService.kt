/*
 * Subclasses FirebaseInstanceIdService without overriding anything, so only the base behavior
 * runs.
 */
package com.norvazo.residentapp.services

import com.google.firebase.iid.FirebaseInstanceIdService

class FirebaseInstanceIDService : FirebaseInstanceIdService() {


}
