// Stand-in for Google Maps' GoogleMap and UiSettings (com.google.android.gms.maps; Play services
// is a host app this machine lacks). Nothing is drawn: the map keeps what the code sets (its
// markers, camera position, map type, my-location layer) for the app and tests to read. A camera
// animation takes the camera to its end position at once and reports onFinish once its duration
// has passed on the main thread, or onCancel if another camera change comes first.
package com.google.android.gms.maps

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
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

    private val mainHandler = Handler(Looper.getMainLooper())
    private val markerList = ArrayList<Marker>()
    private var pendingAnimation: Pair<Runnable, CancelableCallback?>? = null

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
        cancelPendingAnimation()
        cameraPosition = update.apply(cameraPosition)
    }

    fun animateCamera(update: CameraUpdate, durationMs: Int, callback: CancelableCallback?) {
        require(durationMs > 0) { "durationMs must be positive: $durationMs" }
        cancelPendingAnimation()
        cameraPosition = update.apply(cameraPosition)
        val finish = Runnable {
            pendingAnimation = null
            callback?.onFinish()
        }
        pendingAnimation = finish to callback
        mainHandler.postDelayed(finish, durationMs.toLong())
    }

    private fun cancelPendingAnimation() {
        val (runnable, callback) = pendingAnimation ?: return
        pendingAnimation = null
        mainHandler.removeCallbacks(runnable)
        callback?.onCancel()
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
