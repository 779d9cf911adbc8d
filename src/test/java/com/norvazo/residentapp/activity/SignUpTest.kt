/*
 * The tests walk the sign-up path screen by screen: splash routing for a logged-in user, the phone
 * screen's country list and validation, the OTP check, the shortcut for a known number straight to
 * the profile, and the profile's name and camera photo. next runs the looper until an activity
 * with a component is started and checks its class, which skips the permission and camera requests
 * in between. phone drives the country spinner and number entry through to the confirm dialog. A
 * login, or preferences cleared by hand, sets where each test starts.
 */
package com.norvazo.residentapp.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.norvazo.residentapp.R
import com.norvazo.residentapp.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Launch routing, phone sign-up, the OTP check and the profile, as the app joins its screens. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    /**
     * A getter, so each use reads the application's current USER_DATA.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("USER_DATA", 0)

    /** The next screen [activity] opens, skipping the permission and camera requests; fails unless it is [cls]. */
    private fun next(activity: Activity, cls: Class<*>): Intent {
        var intent: Intent? = null
        TestSupport.waitFor {
            intent = shadowOf(activity).nextStartedActivity
            // Intents without a component, such as permission or camera requests, are dropped
            // until a screen's intent or nothing is left.
            while (intent != null && intent!!.component == null) intent = shadowOf(activity).nextStartedActivity
            intent != null
        }
        return intent!!.also { assertEquals(cls.name, it.component!!.className) }
    }

    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /** The phone screen: picking India writes + 91; then Singapore, [mobile] typed, Next and Ok; returns the screen. */
    private fun phone(mobile: String): VerifyPhoneNumberActivity {
        // Touching the lazy backend starts it and points the app at it before the screen makes its
        // first request.
        TestSupport.backend
        val screen = Robolectric.buildActivity(VerifyPhoneNumberActivity::class.java).setup().get()
        val spinner = screen.findViewById<Spinner>(R.id.spinnerCountryNameVerifyPhoneNumberActivity)
        // The country list comes from the backend, so the spinner has no adapter until the backend
        // answers.
        TestSupport.waitFor { spinner.adapter != null }
        // India is found by its name, and picking it must write "+ 91" into the code field.
        val india = (0 until spinner.count).first { spinner.getItemAtPosition(it) == "India" }
        spinner.setSelection(india)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("+ 91", screen.findViewById<EditText>(R.id.txtCountryCodeVerifyPhoneNumberActivity).text.toString())
        spinner.setSelection(0)   // Singapore, + 65
        shadowOf(Looper.getMainLooper()).idle()
        type(screen, R.id.txtPhoneNumberVerifyPhoneNumberActivity, mobile)
        screen.findViewById<View>(R.id.btnNextVerifyPhoneNumberActivity).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return screen
    }

    @Test fun launchWithLoginOpensDashboard() {
        prefs.edit().putInt("isLogin", 1).commit()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // One second of looper time lets the splash carry out any routing it has posted for later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        next(splash, DashboardActivity::class.java)
    }

    @Test fun phoneSignUpOpensOtpScreen() {
        // A failed country list is told, and the next resume loads it.
        val screen = TestSupport.serverDown {
            Robolectric.buildActivity(VerifyPhoneNumberActivity::class.java).setup().also {
                // The failure shows as an alert dialog; waiting for it makes sure the request has
                // failed before the server is restored.
                TestSupport.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
            }
        }
        // Pausing and resuming loads the country list again, this time from the working backend.
        screen.pause().resume()
        TestSupport.waitFor { screen.get().findViewById<Spinner>(R.id.spinnerCountryNameVerifyPhoneNumberActivity).adapter != null }
        val empty = screen.get()
        empty.onRequestPermissionsResult(100, arrayOf(), IntArray(0))   // the permission request was interrupted
        // With no number typed, Next only warns.
        empty.findViewById<View>(R.id.btnNextVerifyPhoneNumberActivity).performClick()
        assertEquals("Enter Valid Phone Number", ShadowToast.getTextOfLatestToast())

        // Singapore is chosen, so the OTP screen gets the code and the number joined together,
        // while both are also stored on their own.
        val otp = next(phone("81110001"), VerifyPhoneOTPActivity::class.java)
        assertEquals("+ 65 81110001", otp.getStringExtra("phoneNumber"))
        assertEquals("81110001", prefs.getString("MOBILE_NO", ""))
        assertEquals("+ 65", prefs.getString("COUNTRY_CODE", ""))
    }

    /**
     * A number that already has a resident skips the OTP screen and goes straight to the profile.
     */
    @Test fun knownNumberLogsInToProfile() {
        TestSupport.login(RuntimeEnvironment.getApplication(), "81110002")
        val id = prefs.getInt("RESIDENT_ID", 0)
        // Cleared, so the resident id seen afterwards can only come from the phone screen's login.
        prefs.edit().clear().commit()
        next(phone("81110002"), ProfileSetActivity::class.java)
        assertEquals(id, prefs.getInt("RESIDENT_ID", 0))
    }

    @Test fun otpRegistersResidentAndOpensProfile() {
        val intent = next(phone("81110003"), VerifyPhoneOTPActivity::class.java)
        // The OTP screen starts with the intent that the phone screen sent.
        val screen = Robolectric.buildActivity(VerifyPhoneOTPActivity::class.java, intent).setup().get()
        Settings.Secure.putString(screen.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")   // as a device has
        val verify = screen.findViewById<View>(R.id.btnVerifyOtp)
        verify.performClick()
        assertEquals("Please Enter OTP", ShadowToast.getTextOfLatestToast())
        // The code the phone screen stored; one more than it is always wrong.
        val code = prefs.getLong("OTP_CODE", 0)
        type(screen, R.id.txtOtpCode, (code + 1).toString())
        verify.performClick()
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast())
        // After a wrong code nothing starts and no resident is stored, even after a second of
        // looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(shadowOf(screen).nextStartedActivity)
        assertEquals(0, prefs.getInt("RESIDENT_ID", 0))

        // The exact stored code registers the resident and opens the profile, with the id and key
        // stored.
        type(screen, R.id.txtOtpCode, code.toString())
        verify.performClick()
        next(screen, ProfileSetActivity::class.java)
        assertTrue(prefs.getInt("RESIDENT_ID", 0) > 0 && prefs.getString("SECRETKEY", "")!!.isNotEmpty())
    }

    @Test fun profileWithNameAndCameraPhotoOpensDashboard() {
        TestSupport.login(RuntimeEnvironment.getApplication(), "81110004")
        // The login flag is removed, so an isLogin of 1 at the end can only come from the profile
        // screen.
        prefs.edit().remove("isLogin").commit()
        val screen = Robolectric.buildActivity(ProfileSetActivity::class.java).setup().get()
        val nextButton = screen.findViewById<View>(R.id.btnNextProfile)
        nextButton.performClick()
        assertEquals("Please Enter Name", ShadowToast.getTextOfLatestToast())
        type(screen, R.id.txtFullName, "Ada Tan")
        nextButton.performClick()
        assertEquals("Please Upload Your Photo", ShadowToast.getTextOfLatestToast())

        // Tapping the photo opens a chooser dialog in which row 1 is the camera option.
        screen.findViewById<View>(R.id.imgUserPhoto).performClick()
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        shadowOf(Looper.getMainLooper()).idle()
        list.performItemClick(list.getChildAt(1), 1, 1L)   // "Capture photo from camera"
        val camera = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // A small 8 by 8 bitmap is returned as the camera result's data extra.
        val photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
        nextButton.performClick()
        next(screen, DashboardActivity::class.java)
        // Finishing the profile sets the login flag and stores the typed name.
        assertEquals(1, prefs.getInt("isLogin", 0))
        assertEquals("Ada Tan", prefs.getString("name", ""))
    }
}
