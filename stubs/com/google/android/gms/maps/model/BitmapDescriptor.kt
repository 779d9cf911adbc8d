// Stand-in for Google Maps' BitmapDescriptor and BitmapDescriptorFactory
// (com.google.android.gms.maps.model; Play services is a host app this machine lacks): an image
// for map markers, made from a bitmap.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

class BitmapDescriptor internal constructor(internal val bitmap: Bitmap)

object BitmapDescriptorFactory {
    /** Keeps its own copy, so later drawing into the caller's bitmap does not change the image. */
    @JvmStatic
    fun fromBitmap(image: Bitmap): BitmapDescriptor =
        BitmapDescriptor(image.copy(image.config ?: Bitmap.Config.ARGB_8888, false))
}
