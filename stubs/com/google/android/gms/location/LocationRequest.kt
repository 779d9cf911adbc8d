// Stand-in for Google Play services' LocationRequest (com.google.android.gms.location; Play
// services is a host app this machine lacks): how often and how precisely fixes are wanted.
package com.google.android.gms.location

class LocationRequest private constructor() {

    var priority = PRIORITY_HIGH_ACCURACY
        private set
    /** Wanted time between fixes, in milliseconds. */
    var interval = 0L
        private set
    var fastestInterval = 0L
        private set

    fun setPriority(priority: Int) = apply { this.priority = priority }

    fun setInterval(millis: Long) = apply { interval = millis }

    fun setFastestInterval(millis: Long) = apply { fastestInterval = millis }

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100

        @JvmStatic
        fun create() = LocationRequest()
    }
}
