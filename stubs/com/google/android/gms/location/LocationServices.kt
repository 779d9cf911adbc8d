// Stand-in for Google Play services' LocationServices and fused location provider
// (com.google.android.gms.location; Play services is a host app this machine lacks). The fused
// provider hands on to the device's android.location.LocationManager: updates come from its GPS
// and network providers on the main looper, and the last location is the newest last-known fix
// of its enabled providers.
package com.google.android.gms.location

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.Task

object LocationServices {

    @JvmField
    val API: Api = Api(Context.LOCATION_SERVICE)

    @JvmField
    val FusedLocationApi: FusedLocationProviderApi = FusedLocationProviderApi()

    @JvmStatic
    fun getFusedLocationProviderClient(activity: Activity): FusedLocationProviderClient =
        FusedLocationProviderClient(activity)

    /** The GPS and network providers this device has. */
    internal fun providers(manager: LocationManager): List<String> =
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).filter { it in manager.allProviders }

    /** The newest last-known fix among the enabled GPS and network providers, or null. */
    internal fun lastKnown(manager: LocationManager): Location? {
        var best: Location? = null
        for (provider in providers(manager)) {
            if (!manager.isProviderEnabled(provider)) continue
            val fix = manager.getLastKnownLocation(provider) ?: continue
            if (best == null || fix.elapsedRealtimeNanos > best.elapsedRealtimeNanos) best = fix
        }
        return best
    }
}

class FusedLocationProviderApi internal constructor() {

    /**
     * Registers the listener with the device's LocationManager for the request's providers, on the
     * main looper, at the request's interval. A listener registered again replaces its earlier
     * registration. Without location permission nothing is registered.
     */
    fun requestLocationUpdates(client: GoogleApiClient, request: LocationRequest?, listener: LocationListener) {
        check(client.isConnected) { "GoogleApiClient is not connected yet." }
        val manager = client.context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        val req = request ?: LocationRequest.create()
        val forward = client.locationRegistrations.getOrPut(listener) { Forwarder(listener) }
        try {
            manager.removeUpdates(forward)
            for (provider in LocationServices.providers(manager)) {
                manager.requestLocationUpdates(provider, req.interval, 0f, forward, Looper.getMainLooper())
            }
        } catch (e: SecurityException) {
            client.locationRegistrations.remove(listener)
        }
    }

    private class Forwarder(private val target: LocationListener) : android.location.LocationListener {
        override fun onLocationChanged(location: Location) = target.onLocationChanged(location)
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    }
}

class FusedLocationProviderClient internal constructor(private val activity: Activity) {

    /**
     * A task answered with the device's last known location (null when no enabled provider has
     * one). It fails when location permission is missing.
     */
    val lastLocation: Task<Location>
        get() {
            val manager = activity.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                ?: return Task.succeeded(null)
            return try {
                Task.succeeded(LocationServices.lastKnown(manager))
            } catch (e: SecurityException) {
                Task.failed(e)
            }
        }
}
