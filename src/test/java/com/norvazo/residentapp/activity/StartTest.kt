/*
 * Drives the launch flow under Robolectric with native graphics. SplashActivity is set up, and the
 * main looper is advanced one second of simulated time so that delayed work can run. The test then
 * checks that the next started intent targets VerifyPhoneNumberActivity. That same intent builds
 * the verification screen, whose visible texts are printed and whose decor view is drawn into a
 * PNG file.
 */
package com.norvazo.residentapp.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.Spinner
import com.norvazo.residentapp.R
import com.norvazo.residentapp.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** The start: SplashActivity routes a new user to phone verification; prints that screen and saves a screenshot. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @Test fun newUserLandsOnPhoneVerification() {
        // Reads TestSupport.backend before the splash starts, so whatever its getter or
        // initialiser sets up is in place first; the value itself is not used.
        TestSupport.backend
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(VerifyPhoneNumberActivity::class.java.name, next.component!!.className)

        val screen = Robolectric.buildActivity(VerifyPhoneNumberActivity::class.java, next).setup().get()
        // Waits until the country spinner has an adapter, so that the printed texts and the
        // picture show it filled rather than empty.
        TestSupport.waitFor { screen.findViewById<Spinner>(R.id.spinnerCountryNameVerifyPhoneNumberActivity).adapter != null }
        val view = screen.window.decorView
        println("Landed on " + screen.javaClass.simpleName + ": " + TestSupport.visibleTexts(view))
        // Bitmap.createBitmap throws for a zero width or height, so this relies on the decor view
        // having been laid out during setup().
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // PNG is lossless, so the quality of 100 has no effect; the relative path resolves against
        // the working directory, where a target folder must already exist.
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
