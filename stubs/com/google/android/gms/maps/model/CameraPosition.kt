// Stand-in for Google Maps' CameraPosition (com.google.android.gms.maps.model; Play services is
// a host app this machine lacks): where the map camera looks from. Tilt is held to 0..90 degrees
// and bearing is turned into 0..360 degrees.
package com.google.android.gms.maps.model

class CameraPosition(target: LatLng, tilt: Float, bearing: Float) {

    val target: LatLng = target
    val tilt: Float = tilt.coerceIn(0f, 90f)
    val bearing: Float = ((bearing % 360f) + 360f) % 360f

    override fun equals(other: Any?): Boolean =
        other is CameraPosition && other.target == target && other.tilt == tilt && other.bearing == bearing

    override fun hashCode(): Int = (target.hashCode() * 31 + tilt.hashCode()) * 31 + bearing.hashCode()

    override fun toString(): String = "CameraPosition(target=$target, tilt=$tilt, bearing=$bearing)"

    class Builder internal constructor() {
        private var target: LatLng? = null
        private var tilt = 0f
        private var bearing = 0f

        fun target(location: LatLng?): Builder {
            target = location
            return this
        }

        fun tilt(tilt: Float): Builder {
            this.tilt = tilt
            return this
        }

        fun bearing(bearing: Float): Builder {
            this.bearing = bearing
            return this
        }

        /** Throws when no target was given. */
        fun build(): CameraPosition =
            CameraPosition(target ?: throw NullPointerException("camera target must not be null"), tilt, bearing)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
