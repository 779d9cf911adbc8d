// Stand-in for Google Maps' CameraUpdate and CameraUpdateFactory (com.google.android.gms.maps;
// Play services is a host app this machine lacks): a change to a map's camera.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng

class CameraUpdate internal constructor(internal val apply: (CameraPosition) -> CameraPosition)

object CameraUpdateFactory {
    /** Looks at the point, keeping the camera's tilt and bearing. */
    @JvmStatic
    fun newLatLng(latLng: LatLng): CameraUpdate =
        CameraUpdate { current -> CameraPosition(latLng, current.tilt, current.bearing) }

    @JvmStatic
    fun newCameraPosition(cameraPosition: CameraPosition): CameraUpdate =
        CameraUpdate { _ -> cameraPosition }
}
