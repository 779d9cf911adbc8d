// Stand-in for Google Maps' Marker (com.google.android.gms.maps.model; Play services is a host
// app this machine lacks): a marker placed on a GoogleMap.
package com.google.android.gms.maps.model

class Marker internal constructor(val position: LatLng, val title: String?) {
    override fun toString(): String = "Marker(position=$position, title=$title)"
}
