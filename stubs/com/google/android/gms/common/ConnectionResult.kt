// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common; Play
// services is a host app this machine lacks): why a GoogleApiClient could not connect.
package com.google.android.gms.common

class ConnectionResult(val errorCode: Int) {
    companion object {
        /** An API the client asked for has no system service behind it on this device. */
        const val API_UNAVAILABLE = 16
    }
}
