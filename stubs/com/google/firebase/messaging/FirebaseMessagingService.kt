// Stand-in for Firebase's FirebaseMessagingService (com.google.firebase.messaging, not served
// here; FCM is Google's service and there is no Google server on this machine). A message arrives
// the way Android hands it over: the service is started with an Intent whose String extras are
// the message's data; onMessageReceived gets that RemoteMessage, and then the service stops itself.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            val extras = intent?.extras
            if (extras != null) {
                val data = LinkedHashMap<String, String>()
                for (key in extras.keySet()) {
                    val value = extras.getString(key)
                    if (value != null) data[key] = value
                }
                onMessageReceived(RemoteMessage(data))
            }
        } finally {
            stopSelf(startId)
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
