// Stand-in for Google Maps' LatLng (com.google.android.gms.maps.model; Play services is a host
// app this machine lacks): a point on the earth in degrees. The latitude is held to -90..90 and
// the longitude is wrapped into -180..180.
package com.google.android.gms.maps.model

class LatLng(latitude: Double, longitude: Double) {

    val latitude: Double = latitude.coerceIn(-90.0, 90.0)
    val longitude: Double = if (longitude >= -180.0 && longitude < 180.0) longitude
        else ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0

    override fun equals(other: Any?): Boolean =
        other is LatLng && other.latitude == latitude && other.longitude == longitude

    override fun hashCode(): Int = 31 * latitude.hashCode() + longitude.hashCode()

    override fun toString(): String = "lat/lng: ($latitude,$longitude)"
}
