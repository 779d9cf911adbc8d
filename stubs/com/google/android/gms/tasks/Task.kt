// Stand-in for Google Play services' Task (com.google.android.gms.tasks; Play services is a host
// app this machine lacks): the outcome of an operation. Success listeners are called on the main
// thread, after the call that added them returns, and not at all once their activity is finishing
// or destroyed.
package com.google.android.gms.tasks

import android.app.Activity
import android.os.Handler
import android.os.Looper

class Task<TResult> private constructor(
    private val result: TResult?,
    private val exception: Exception?
) {

    private val mainHandler = Handler(Looper.getMainLooper())

    fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<in TResult>): Task<TResult> {
        if (exception == null) {
            mainHandler.post {
                if (!activity.isFinishing && !activity.isDestroyed) listener.onSuccess(result)
            }
        }
        return this
    }

    internal companion object {
        fun <T> succeeded(result: T?): Task<T> = Task(result, null)
        fun <T> failed(exception: Exception): Task<T> = Task(null, exception)
    }
}
