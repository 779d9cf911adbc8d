// Stand-in for Google Maps' GoogleMap and UiSettings (com.google.android.gms.maps; Play services
// is a host app this machine lacks). Nothing is drawn: the map keeps what the code sets (its
// markers, camera position, map type, my-location layer) for the app and tests to read.
package com.google.android.gms.maps

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Process
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor(private val context: Context) {

    interface CancelableCallback {
        fun onFinish()
        fun onCancel()
    }

    private val markerList = ArrayList<Marker>()

    /** The markers on the map, oldest first. */
    val markers: List<Marker>
        get() = ArrayList(markerList)

    var cameraPosition: CameraPosition = CameraPosition(LatLng(0.0, 0.0), 0f, 0f)
        private set

    var mapType: Int = MAP_TYPE_NORMAL

    val uiSettings: UiSettings = UiSettings()

    /** Turning it on needs fine or coarse location permission, or it throws SecurityException. */
    var isMyLocationEnabled: Boolean = false
        set(enabled) {
            if (enabled && !hasLocationPermission()) {
                throw SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION")
            }
            field = enabled
        }

    fun addMarker(options: MarkerOptions): Marker {
        val position = options.position ?: throw IllegalArgumentException("no position in marker options")
        val marker = Marker(position, options.title)
        markerList.add(marker)
        return marker
    }

    /** Removes every marker. */
    fun clear() {
        markerList.clear()
    }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.apply(cameraPosition)
    }

    /** Nothing is drawn, so the camera is at its end position at once. */
    fun animateCamera(update: CameraUpdate, durationMs: Int, callback: CancelableCallback?) {
        moveCamera(update)
        callback?.onFinish()
    }

    private fun hasLocationPermission(): Boolean =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).any {
            context.checkPermission(it, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED
        }

    companion object {
        const val MAP_TYPE_NORMAL = 1
    }
}

class UiSettings internal constructor() {
    var isMyLocationButtonEnabled: Boolean = true
}
