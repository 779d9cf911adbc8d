// Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api; Play
// services is a host app this machine lacks). Connecting checks that every added API has its
// Android system service on this device, then reports on the main thread, as Play services does:
// onConnected on the connection callbacks, or onConnectionFailed with the failure listeners.
package com.google.android.gms.common.api

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.ConnectionResult

class GoogleApiClient private constructor(
    internal val context: Context,
    private val apis: List<Api>,
    private val connectionCallbacks: List<ConnectionCallbacks>,
    private val failedListeners: List<OnConnectionFailedListener>
) {

    interface ConnectionCallbacks {
        fun onConnected(bundle: Bundle?)
        fun onConnectionSuspended(cause: Int)
    }

    interface OnConnectionFailedListener {
        fun onConnectionFailed(connectionResult: ConnectionResult)
    }

    class Builder(context: Context) {
        private val context: Context = context.applicationContext ?: context
        private val apis = ArrayList<Api>()
        private val callbacks = ArrayList<ConnectionCallbacks>()
        private val failedListeners = ArrayList<OnConnectionFailedListener>()

        fun addApi(api: Api): Builder {
            if (api !in apis) apis.add(api)
            return this
        }

        fun addConnectionCallbacks(callbacks: ConnectionCallbacks): Builder {
            this.callbacks.add(callbacks)
            return this
        }

        fun addOnConnectionFailedListener(listener: OnConnectionFailedListener): Builder {
            failedListeners.add(listener)
            return this
        }

        fun build(): GoogleApiClient {
            require(apis.isNotEmpty()) { "must call addApi() to add at least one API" }
            return GoogleApiClient(context, ArrayList(apis), ArrayList(callbacks), ArrayList(failedListeners))
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private var state = DISCONNECTED

    /** Location registrations made through this client, one per listener. */
    internal val locationRegistrations =
        HashMap<com.google.android.gms.location.LocationListener, android.location.LocationListener>()

    val isConnected: Boolean
        get() = state == CONNECTED

    /** Starts connecting; does nothing while already connected or connecting. */
    fun connect() {
        if (state != DISCONNECTED) return
        state = CONNECTING
        mainHandler.post {
            if (state != CONNECTING) return@post
            val missing = apis.firstOrNull { context.getSystemService(it.systemService) == null }
            if (missing == null) {
                state = CONNECTED
                connectionCallbacks.forEach { it.onConnected(null) }
            } else {
                state = DISCONNECTED
                val result = ConnectionResult(ConnectionResult.API_UNAVAILABLE)
                failedListeners.forEach { it.onConnectionFailed(result) }
            }
        }
    }

    private companion object {
        const val DISCONNECTED = 0
        const val CONNECTING = 1
        const val CONNECTED = 2
    }
}
