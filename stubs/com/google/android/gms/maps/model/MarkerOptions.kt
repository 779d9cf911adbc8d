// Stand-in for Google Maps' MarkerOptions (com.google.android.gms.maps.model; Play services is a
// host app this machine lacks): what a marker to be added to a map looks like.
package com.google.android.gms.maps.model

class MarkerOptions {

    var position: LatLng? = null
        private set
    var title: String? = null
        private set

    fun position(latLng: LatLng): MarkerOptions {
        position = latLng
        return this
    }

    fun title(title: String?): MarkerOptions {
        this.title = title
        return this
    }
}
