// Stand-in for Google Play services' LocationRequest (com.google.android.gms.location; Play
// services is a host app this machine lacks): how often and how precisely fixes are wanted.
package com.google.android.gms.location

class LocationRequest private constructor() {

    private var priorityValue = PRIORITY_BALANCED
    private var intervalMs = 60 * 60 * 1000L
    private var fastestIntervalMs = intervalMs / 6

    val priority: Int get() = priorityValue
    val interval: Long get() = intervalMs
    val fastestInterval: Long get() = fastestIntervalMs

    fun setPriority(priority: Int): LocationRequest {
        require(priority == PRIORITY_HIGH_ACCURACY || priority == PRIORITY_BALANCED) { "invalid priority: $priority" }
        priorityValue = priority
        return this
    }

    /** Wanted time between fixes, in milliseconds. */
    fun setInterval(millis: Long): LocationRequest {
        require(millis >= 0) { "invalid interval: $millis" }
        intervalMs = millis
        if (fastestIntervalMs > millis) fastestIntervalMs = millis
        return this
    }

    /** Shortest time between fixes this request accepts, in milliseconds. */
    fun setFastestInterval(millis: Long): LocationRequest {
        require(millis >= 0) { "invalid interval: $millis" }
        fastestIntervalMs = millis
        return this
    }

    override fun toString(): String =
        "LocationRequest(priority=$priorityValue, interval=$intervalMs, fastestInterval=$fastestIntervalMs)"

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        /** What a new request starts with: network-level accuracy. */
        private const val PRIORITY_BALANCED = 102

        @JvmStatic
        fun create(): LocationRequest = LocationRequest()
    }
}
