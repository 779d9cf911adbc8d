/*
 * Before each test a new resident signs in with a random number that starts with 9, and then a
 * settings screen is driven through Robolectric. The tests cover opening Settings from the
 * dashboard menu and following its two options; keeping the vibrate switch, its label and the
 * ringtone card in step, with the choice kept in USER_DATA across a new screen; the ringtone
 * list's tick, playback and saving; and Help's title and Up arrow.
 */
package com.norvazo.residentapp.activity

import android.app.Activity
import android.media.MediaPlayer
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.norvazo.residentapp.R
import com.norvazo.residentapp.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.random.Random

/** Settings from the dashboard menu, notification settings, ringtones and help. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("USER_DATA", 0)

    /**
     * An eight-digit number, 9 followed by seven random digits, so each test registers a new
     * resident.
     */
    @Before fun signIn() = TestSupport.login(app, "9" + Random.nextInt(1000000, 9999999))

    /**
     * Class name of the next activity the screen started; it throws if nothing was started or the
     * intent has no component.
     */
    private fun started(from: Activity) = shadowOf(from).nextStartedActivity.component!!.className

    @Test fun settingsShowsStoredNameAndOpensNotificationSettingsAndHelp() {
        // Stored before the dashboard opens, so the settings fragment reads them when it builds
        // its view.
        prefs.edit().putString("name", "Ann Lee").putString("email", "ann@example.com").commit()
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        shadowOf(dashboard).clickMenuItem(R.id.menuSettings)
        // Lets the fragment transaction from the menu click run.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Ann Lee", dashboard.findViewById<TextView>(R.id.txtSettingUserName).text.toString())
        assertEquals("ann@example.com", dashboard.findViewById<TextView>(R.id.txtSettingEmailID).text.toString())
        dashboard.findViewById<View>(R.id.txtSettingOption1).performClick()
        assertEquals(NotificationSettingActivity::class.java.name, started(dashboard))
        dashboard.findViewById<View>(R.id.txtSettingOption2).performClick()
        assertEquals(HelpActivity::class.java.name, started(dashboard))
    }

    @Test fun vibrateSwitchAndLabelToggleIsVibrateAndTheRingtoneCard() {
        var screen = Robolectric.buildActivity(NotificationSettingActivity::class.java).setup().get()
        // Checks three things together: the switch state, the ringtone card's visibility, and the
        // stored isVibrate, which is null when it was never set.
        fun state() = listOf(screen.findViewById<Switch>(R.id.txtVibrateSettingSwitch).isChecked,
            screen.findViewById<View>(R.id.txtRingtonSettingCard).visibility, prefs.getString("isVibrate", null))
        // A fresh start: the switch is off, the card is visible and nothing is stored.
        assertEquals(listOf(false, View.VISIBLE, null), state())
        screen.findViewById<View>(R.id.txtRingtonSetting).performClick()
        assertEquals(RingTonListActivity::class.java.name, started(screen))

        // The switch and its label both toggle: on hides the card and stores "1", off shows it and
        // stores "0".
        screen.findViewById<View>(R.id.txtVibrateSettingSwitch).performClick()
        assertEquals(listOf(true, View.GONE, "1"), state())
        screen.findViewById<View>(R.id.txtVibrateSetting).performClick()
        assertEquals(listOf(false, View.VISIBLE, "0"), state())
        screen.findViewById<View>(R.id.txtVibrateSetting).performClick()
        assertEquals(listOf(true, View.GONE, "1"), state())

        // A new screen reads the stored "1", so the switch starts on and the card starts hidden.
        screen = Robolectric.buildActivity(NotificationSettingActivity::class.java).setup().get()
        assertEquals(listOf(true, View.GONE, "1"), state())
        screen.findViewById<View>(R.id.txtVibrateSettingSwitch).performClick()
        assertEquals(listOf(false, View.VISIBLE, "0"), state())
    }

    /**
     * A tall screen, so all 17 rows are laid out as children at once and every row can be read.
     */
    @Test @Config(qualifiers = "w360dp-h1400dp")
    fun ringtonesTickTheStoredOneTheTappedOnePlaysAndSetSendsIt() {
        // This tone is stored, so its row must be the only one ticked when the screen opens.
        prefs.edit().putString("RingTon", "sotone3.mp3").commit()
        val players = ArrayList<ShadowMediaPlayer>()
        // Every media source reports a length of 1000 ms, so players can be created and started
        // without real audio.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Collects each MediaPlayer the screen creates, to check which resource plays.
        ShadowMediaPlayer.setCreateListener { _: MediaPlayer, shadow: ShadowMediaPlayer -> players += shadow }
        val screen = Robolectric.buildActivity(RingTonListActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.ringtoneList)
        fun ticked(): List<String> {
            // Lets posted UI updates run before the ticks are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            return (0 until list.childCount).map { list.getChildAt(it) }
                .filter { it.findViewById<View>(R.id.isSelectedRing).visibility == View.VISIBLE }
                .map { it.findViewById<TextView>(R.id.txtRingTonName).text.toString() }
        }
        assertEquals(17, list.adapter!!.itemCount)
        assertEquals(listOf("Trent"), ticked())
        assertEquals(17, list.childCount)

        // Before any row is tapped, Set refuses, even though a tone is already stored.
        screen.findViewById<View>(R.id.btnSetRingTon).performClick()
        assertEquals("Please Select Ring Tone First", ShadowToast.getTextOfLatestToast())

        // The sixth row (index 5) is sotone6; tapping it moves the tick there and starts exactly
        // one player, on that resource.
        list.getChildAt(5).performClick()
        assertEquals(listOf("Khloe"), ticked())
        assertEquals(listOf(R.raw.sotone6 to ShadowMediaPlayer.State.STARTED), players.map { it.sourceResId to it.state })

        // Set stores the tapped file name at once; the confirming toast may come later, so the
        // test waits for it.
        screen.findViewById<View>(R.id.btnSetRingTon).performClick()
        assertEquals("sotone6.mp3", prefs.getString("RingTon", null))
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() == "Tone set to sotone6.mp3" }
    }

    @Test fun helpShowsItsTextAndUpClosesIt() {
        // Help needs no login data: its title and text show, and Up finishes it.
        val help = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        assertEquals("Help", help.supportActionBar!!.title)
        assertTrue(help.findViewById<TextView>(R.id.txtHelp).isShown)
        shadowOf(help).clickMenuItem(android.R.id.home)
        assertTrue(help.isFinishing)
    }
}
