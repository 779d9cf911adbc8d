// Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase.iid, not served here;
// FCM is Google's service). A plain started service: each start is a token-refresh event, handed
// to onTokenRefresh, after which the service stops itself.
package com.google.firebase.iid

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseInstanceIdService : Service() {

    /** Called when this install's token may have changed; read it with FirebaseInstanceId. */
    open fun onTokenRefresh() {}

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            onTokenRefresh()
        } finally {
            stopSelf(startId)
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
