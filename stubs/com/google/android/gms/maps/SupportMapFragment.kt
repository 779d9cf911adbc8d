// Stand-in for Google Maps' SupportMapFragment (com.google.android.gms.maps; Play services is a
// host app this machine lacks): a support-library Fragment, inflatable from a layout
// <fragment android:name="com.google.android.gms.maps.SupportMapFragment">, whose view is a plain
// FrameLayout. Its GoogleMap is made with the fragment's first view; getMapAsync hands it to each
// callback on the main thread once it exists.
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

open class SupportMapFragment : Fragment() {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val waiting = ArrayList<OnMapReadyCallback>()
    private var map: GoogleMap? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = FrameLayout(inflater.context)
        if (map == null) map = GoogleMap(inflater.context.applicationContext ?: inflater.context)
        val ready = ArrayList(waiting)
        waiting.clear()
        ready.forEach { deliver(it) }
        return view
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        check(Looper.myLooper() == Looper.getMainLooper()) { "getMapAsync must be called on the main thread" }
        if (map != null) deliver(callback) else waiting.add(callback)
    }

    private fun deliver(callback: OnMapReadyCallback) {
        mainHandler.post { map?.let { callback.onMapReady(it) } }
    }
}
