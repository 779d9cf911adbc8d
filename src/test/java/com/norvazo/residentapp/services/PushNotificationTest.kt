/*
 * Feeds push payloads to FirebaseMessagingServices by starting it with an Intent carrying tabid,
 * image and message extras, then checks what the service does. The effects checked are
 * notification history in the "NotificationData" preferences, the dashboard launch, posted
 * notifications and their channel, vibration, ringtone playback, and an in-app popup whose OK
 * sends a ReloadData broadcast. appIn sets the process importance before each push. The
 * "USER_DATA" preferences switch vibration and the tone.
 */
package com.norvazo.residentapp.services

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.support.v4.content.LocalBroadcastManager
import android.widget.TextView
import com.norvazo.residentapp.R
import com.norvazo.residentapp.activity.DashboardActivity
import com.norvazo.residentapp.activity.VerifyPhoneOTPActivity
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** A push message as FCM hands it to FirebaseMessagingServices. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The service appends each message's image and message here, joined by ", ".
     */
    private val history = app.getSharedPreferences("NotificationData", 0)
    private val vibrator get() = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
    private val notifications get() = app.getSystemService(NotificationManager::class.java)
    /**
     * Every notification posted so far in the test, across all pushes.
     */
    private val posted get() = shadowOf(notifications).allNotifications

    /** This app's process, in the foreground or cached in the background, as ForegroundCheckTask sees it. */
    private fun appIn(foreground: Boolean) = shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(
        RunningAppProcessInfo(app.packageName, 1, null).apply {
            // The importance is what tells foreground from background; the pid is arbitrary.
            importance = if (foreground) RunningAppProcessInfo.IMPORTANCE_FOREGROUND else RunningAppProcessInfo.IMPORTANCE_CACHED
        }))

    private fun push(tabid: String, image: String, message: String) {
        val intent = Intent(app, FirebaseMessagingServices::class.java)
            .putExtra("tabid", tabid).putExtra("image", image).putExtra("message", message)
        // create() and startCommand(flags 0, startId 1) deliver the intent. The idle that follows
        // runs whatever the service posted to the main looper.
        Robolectric.buildService(FirebaseMessagingServices::class.java, intent).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun backgroundMessageKeepsHistoryOpensDashboardAndVibrates() {
        appIn(foreground = false)
        // "1" turns vibration on for the pushes that follow.
        app.getSharedPreferences("USER_DATA", 0).edit().putString("isVibrate", "1").commit()
        push("3", "a.png", "Visitor arrived")
        push("3", "b.png", "Visitor left")
        assertEquals("a.png, b.png", history.getString("NotificationImage", ""))
        assertEquals("Visitor arrived, Visitor left", history.getString("NotificationMessage", ""))
        // A start from the service's context carries FLAG_ACTIVITY_NEW_TASK, which Android
        // requires outside an activity.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, started.component!!.className)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // "android.text" is the notification's body text extra.
        assertEquals(setOf("Visitor arrived", "Visitor left"), posted.map { it.extras.getString("android.text") }.toSet())
        assertTrue(posted.all { notifications.getNotificationChannel(it.channelId) != null })
        // Both notifications share one channel.
        assertEquals(1, notifications.notificationChannels.size)
        // The length of the last vibration, in ms.
        assertEquals(2000L, vibrator.milliseconds)
    }

    @Test fun tabOneSkipsHistoryAndPlaysStoredTone() {
        appIn(foreground = false)
        // The stored tone name has an extension, but the expected raw resource below does not.
        app.getSharedPreferences("USER_DATA", 0).edit().putString("RingTon", "sotone7.mp3").commit()
        app.getSystemService(AudioManager::class.java).setStreamVolume(AudioManager.STREAM_RING, 5, 0)   // ringer not silenced
        val players = ArrayList<ShadowMediaPlayer>()
        // Any data source reports 1000 ms, so preparing succeeds. The listener keeps the shadow of
        // each player created.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        push("1", "c.png", "Pass issued")
        assertFalse(history.contains("NotificationMessage"))
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(1, posted.size)
        // isVibrate is not set in this test.
        assertFalse(vibrator.isVibrating)
        val tone = players.single()
        assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://${app.packageName}/raw/sotone7")), tone.dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, tone.state)
    }

    @Test fun foregroundTabTwoShowsPopupWhoseOkReloads() {
        appIn(foreground = true)
        Robolectric.setupContentProvider(PicassoProvider::class.java)   // Android starts the app's providers with it
        Robolectric.buildActivity(VerifyPhoneOTPActivity::class.java).setup()   // an open BaseActivity
        var reloads = 0
        // Counts ReloadData local broadcasts.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { reloads++ }
        }, IntentFilter("ReloadData"))
        push("2", "d.png", "Your visitor is at the gate")
        assertFalse(history.contains("NotificationMessage"))
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(1, posted.size)
        val popup = ShadowDialog.getLatestDialog()
        assertTrue(popup.isShowing)
        assertEquals("Your visitor is at the gate", popup.findViewById<TextView>(R.id.lblNotificationText).text.toString())
        popup.findViewById<View>(R.id.alertDialogOk).performClick()
        // LocalBroadcastManager delivers through the main looper, so the receiver runs only after
        // this idle.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(popup.isShowing)
        assertEquals(1, reloads)
    }
}
