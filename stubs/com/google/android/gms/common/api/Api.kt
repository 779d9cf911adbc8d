// Stand-in for Google Play services' Api (com.google.android.gms.common.api; Play services is a
// host app this machine lacks): names an API a GoogleApiClient is built with, and the Android
// system service that API hands on to.
package com.google.android.gms.common.api

class Api internal constructor(val name: String, internal val systemService: String) {
    override fun toString(): String = "Api($name)"
}
