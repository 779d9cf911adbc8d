/*
 * Covers the Support form and the About page, shown in the dashboard's fragment container after a
 * random new login. Support is submitted with one more field filled each time, and each press must
 * show a single snackbar naming the first empty field, in the order title, number, suggestion. A
 * full submit shows a thank-you toast and clears all three fields. Another full submit is then
 * passed to closeBeforeAnswer with the controller.
 */
package com.norvazo.residentapp.fragment

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.norvazo.residentapp.R
import com.norvazo.residentapp.TestSupport
import com.norvazo.residentapp.activity.DashboardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.random.Random

/** Support and About, reached from the dashboard menu. */
@RunWith(RobolectricTestRunner::class)
class SupportAboutTest {
    private lateinit var controller: ActivityController<DashboardActivity>
    /**
     * A getter rather than a stored value, so each use reads the activity from the controller set
     * in signIn.
     */
    private val dashboard get() = controller.get()

    @Before fun signIn() {
        TestSupport.login(RuntimeEnvironment.getApplication(), "9" + Random.nextInt(1000000, 9999999))
        controller = Robolectric.buildActivity(DashboardActivity::class.java).setup()
    }

    private fun open(item: Int) {
        shadowOf(dashboard).clickMenuItem(item)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The texts of the snackbars on screen once they have settled. */
    private fun snackbars(): List<String> {
        // One second of simulated time lets snackbar animations and earlier dismissals settle
        // before the view tree is walked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Depth-first walk from the decor view that collects the text of every shown snackbar_text
        // view; hidden ones are skipped, so a dismissed snackbar does not count.
        fun find(v: View): List<String> = when {
            v.id == android.support.design.R.id.snackbar_text && v.isShown -> listOf((v as TextView).text.toString())
            v is ViewGroup -> (0 until v.childCount).flatMap { find(v.getChildAt(it)) }
            else -> emptyList()
        }
        return find(dashboard.window.decorView)
    }

    @Test fun supportChecksFieldsInOrderThenSendsAndClears() {
        open(R.id.menuSupport)
        val fields = listOf(R.id.txtTitle to "Title", R.id.txtNumber to "Number", R.id.txtSuggestion to "Suggestion")
        val values = listOf("Gate", "91234567", "The side gate sticks")
        for ((i, field) in fields.withIndex()) {
            dashboard.findViewById<View>(R.id.btnSubmit).performClick()
            // Exactly one snackbar must be shown, so the message for the previous field must no
            // longer be visible.
            assertEquals(listOf("Please Enter " + field.second), snackbars())
            dashboard.findViewById<EditText>(field.first).setText(values[i])
        }
        dashboard.findViewById<View>(R.id.btnSubmit).performClick()
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("Thank you, we received your message") == true }
        // After a successful send, all three fields are emptied.
        assertEquals(listOf("", "", ""), fields.map { dashboard.findViewById<EditText>(it.first).text.toString() })

        for ((i, field) in fields.withIndex()) dashboard.findViewById<EditText>(field.first).setText(values[i])
        dashboard.findViewById<View>(R.id.btnSubmit).performClick()
        TestSupport.closeBeforeAnswer(controller)
    }

    @Test fun aboutShowsItsLayout() {
        open(R.id.menuAbout)
        val container = dashboard.findViewById<View>(R.id.fragmentContainer)
        assertTrue(container.isShown)
        // The About layout must show exactly these two texts and nothing else.
        assertEquals(listOf("Resident App", "Issue and manage visitor passes for your residence."), TestSupport.visibleTexts(container))
    }
}
