// Stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms.maps; Play services is a
// host app this machine lacks): told when a map can be used.
package com.google.android.gms.maps

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
