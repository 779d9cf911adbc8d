/*
 * Handles incoming Firebase data messages by reading tabid, image and message from the payload.
 * For a tabid other than "1", when the foreground check does not return true, it appends the image
 * and message to comma-joined strings in the NotificationData preferences and launches
 * DashboardActivity. Every message then goes to showNotification. That method broadcasts the three
 * fields locally, posts a notification that opens DashboardActivity, and either vibrates or plays
 * a bundled raw sound, as chosen in the USER_DATA preferences. On Android O and up it posts
 * through a channel with random ids; below O it always reuses id 0.
 */
package com.norvazo.residentapp.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.support.v4.app.NotificationCompat
import android.support.v4.content.LocalBroadcastManager
import android.util.Log
import com.norvazo.residentapp.R
import com.norvazo.residentapp.activity.DashboardActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FirebaseMessagingServices : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d("notification", "${remoteMessage.getData()}")

        // All three keys must be present in the data map, since the !! assertions throw when a key
        // is absent.
        val tabid = remoteMessage.getData().get("tabid")!!.toString()
        val imageUri = remoteMessage.getData().get("image")!!.toString()
        val message = remoteMessage.getData().get("message")!!.toString()
        if (tabid != "1") {
            // The call to get() blocks this handler until the task finishes. Only a result other
            // than true, which also covers null, enters the store-and-launch branch.
            val isForegroundApp = ForegroundCheckTask().execute(this).get()
            if (isForegroundApp != true) {

                var url = imageUri
                Log.i("foundData",url)
                val notificationData = getSharedPreferences("NotificationData", Context.MODE_PRIVATE)
                val edit = notificationData.edit()
                var currentURL=notificationData.getString("NotificationImage","")
                var currentMessage=notificationData.getString("NotificationMessage","")

                // The stored values build up as a ", "-separated list. For example, an empty store
                // plus "a.png" gives "a.png", and a later "b.png" gives "a.png, b.png". Messages
                // are joined the same way, in the same order.
                if(currentURL==""){
                    currentURL=url
                    currentMessage=message
                }else{
                    currentURL= "$currentURL, $url"
                    currentMessage= "$currentMessage, $message"
                }
                edit.putString("NotificationImage", currentURL)
                edit.putString("NotificationMessage", currentMessage)
                // commit writes synchronously, so the joined values are saved before
                // DashboardActivity starts and reads them.
                edit.commit()

                val i = Intent(this, DashboardActivity::class.java)
                // A service has no task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(i)
            }
        }

        // This runs for every message, including tabid "1" and the case where the app is in the
        // foreground.
        showNotification(message, tabid, imageUri)
    }

    private fun showNotification(
        message: String, tabID: String, image: String
    ) {


        val userData = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

        // The setting is stored as a string: "1" selects vibration, and any other value, including
        // the default "0", plays the chosen sound.
        val isVibrate = userData.getString("isVibrate", "0")

        val broadcastIntent = Intent("NotificationFromFireBase")
        broadcastIntent.putExtra("message", message)
        broadcastIntent.putExtra("tabID", tabID)
        broadcastIntent.putExtra("image", image)
        // Receivers registered in this app for the action NotificationFromFireBase get the raw
        // fields, whether or not a notification is shown.
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(broadcastIntent)

        val intent = Intent(this, DashboardActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // One channel for every message. A random notification id keeps posts from replacing
            // each other.
            val CHANNEL_ID = "Visitor Pass App"
            val name = "Visitor Pass App"
            val Description = "Visitor Pass App"
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(CHANNEL_ID, name, importance)
            mChannel.description = Description
            mChannel.enableLights(true)
            mChannel.lightColor = Color.RED;
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager!!.createNotificationChannel(mChannel)
            // With request code 0 and FLAG_UPDATE_CURRENT, all notifications share one
            // PendingIntent. Tapping any of them opens DashboardActivity with no extras.
            val pendingIntent =
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            // The value names a raw resource, with "sotone1" as the default; playNotificationSound
            // removes any ".mp3" suffix.
            var ringTone = userData.getString("RingTon", "sotone1").toString()

            val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
                .setAutoCancel(true)
                .setContentTitle("Visitor Pass App")
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_checked)
                .setContentIntent(pendingIntent)
                .setLights(Color.RED, 3000, 3000).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            val notification = notificationBuilder.build()
            if (isVibrate == "1") {
                vibrator.vibrate(VibrationEffect.createOneShot(2000, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                playNotificationSound(ringTone);

            }
            notificationManager.notify(Math.random().toString().hashCode(), notification)

        } else {
            val pendingIntent =
                PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

            // Below O there are no channels, so the builder is created without a channel id.
            var notificationBuilder = NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setContentTitle("Visitor Pass App")
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_checked) //a resource for your custom small icon
                .setContentIntent(pendingIntent) //the intent that is started when the notification is clicked
                .setLights(Color.RED, 3000, 3000).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

            val notification = notificationBuilder.build()

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            var ringTone = userData.getString("RingTon", "sotone1").toString()
            if (isVibrate == "1") {
                vibrator.vibrate(2000)
            } else {
                playNotificationSound(ringTone);

            }
            // The fixed id 0 makes each new notification replace the previous one on these
            // versions.
            notificationManager.notify(0 /* ID of notification */, notification)
        }
    }


    /**
     * The sound name becomes a resource URI under the package's raw folder. For example,
     * "sotone1.mp3" becomes "sotone1" and resolves to raw/sotone1. A name with no matching
     * resource can leave the ringtone null, and the resulting exception from play is caught and
     * printed, so the notification is still posted.
     */
    fun playNotificationSound(ringTon: String) {
        var ringTon = ringTon
        ringTon = ringTon.replace(".mp3", "")
        try {
            val notification = Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                        applicationContext.packageName + "/raw/" + ringTon
            )


            val r = RingtoneManager.getRingtone(applicationContext, notification)
            r.play()


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
