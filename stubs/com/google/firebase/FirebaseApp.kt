// Stand-in for Firebase's FirebaseApp (com.google.firebase, not served here; FCM is Google's
// service and there is no Google server on this machine). initializeApp keeps the application
// context for the process and makes sure this install has its instance-id token.
package com.google.firebase

import android.content.Context
import com.google.firebase.iid.FirebaseInstanceId

class FirebaseApp private constructor(internal val applicationContext: Context) {

    companion object {
        private val lock = Any()
        @Volatile
        private var default: FirebaseApp? = null

        /** Sets up the process's default app once; later calls return the same app. */
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? {
            val app = synchronized(lock) {
                default ?: FirebaseApp(context.applicationContext ?: context).also { default = it }
            }
            FirebaseInstanceId.ensureToken(app.applicationContext)
            return app
        }

        internal fun defaultApp(): FirebaseApp = default
            ?: throw IllegalStateException("Default FirebaseApp is not initialized in this process. Call FirebaseApp.initializeApp(Context) first.")
    }
}
