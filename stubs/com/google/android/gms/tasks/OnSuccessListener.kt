// Stand-in for Google Play services' tasks OnSuccessListener (com.google.android.gms.tasks; Play
// services is a host app this machine lacks): told the result of a task that succeeded.
package com.google.android.gms.tasks

interface OnSuccessListener<TResult> {
    fun onSuccess(result: TResult?)
}
