// Stand-in for Google Play services' location LocationListener (com.google.android.gms.location;
// Play services is a host app this machine lacks): receives fused location fixes.
package com.google.android.gms.location

import android.location.Location

interface LocationListener {
    fun onLocationChanged(location: Location)
}
