// Stand-in for Firebase's FirebaseInstanceId (com.google.firebase.iid, not served here; FCM is
// Google's service and there is no Google server on this machine). The token is made once per
// install (a random UUID) and kept in the app's SharedPreferences, so it stays the same across
// launches until the app's data is cleared.
package com.google.firebase.iid

import android.content.Context
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseInstanceId private constructor(private val app: FirebaseApp) {

    /** This install's token. */
    val token: String?
        get() = ensureToken(app.applicationContext)

    companion object {
        private const val PREFS = "com.google.firebase.iid.stand_in"
        private const val KEY_TOKEN = "token"

        /** Needs FirebaseApp.initializeApp to have run in this process, or it throws. */
        @JvmStatic
        fun getInstance(): FirebaseInstanceId = FirebaseInstanceId(FirebaseApp.defaultApp())

        @Synchronized
        internal fun ensureToken(context: Context): String {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            prefs.getString(KEY_TOKEN, null)?.let { return it }
            val token = UUID.randomUUID().toString()
            prefs.edit().putString(KEY_TOKEN, token).commit()
            return token
        }
    }
}
