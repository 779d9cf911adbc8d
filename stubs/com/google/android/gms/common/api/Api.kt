// Stand-in for Google Play services' Api (com.google.android.gms.common.api; Play services is a
// host app this machine lacks): names the Android system service an API hands on to.
package com.google.android.gms.common.api

class Api internal constructor(internal val systemService: String)
