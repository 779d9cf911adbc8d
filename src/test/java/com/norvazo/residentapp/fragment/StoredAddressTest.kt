/*
 * Checks the stored-address list opened from the dashboard menu. A random new number is logged in,
 * and two addresses tagged Home and Office are written directly through ApiInterface. The
 * dashboard is built only after that, so its list loads both. Declining the delete dialog keeps
 * the row, and confirming on the other row removes it with a "Deleted" toast. Finally the list is
 * opened again and passed to TestSupport.closeBeforeAnswer with its controller.
 */
package com.norvazo.residentapp.fragment

import android.content.DialogInterface
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.norvazo.residentapp.R
import com.norvazo.residentapp.TestSupport
import com.norvazo.residentapp.activity.DashboardActivity
import com.norvazo.residentapp.api.RetrofitApiClient
import com.norvazo.residentapp.apiapi.ApiInterface
import com.norvazo.residentapp.model.ResidentAddressPutRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.random.Random

/** Stored addresses, reached from the dashboard menu: the list, and delete after Yes only. */
@RunWith(RobolectricTestRunner::class)
class StoredAddressTest {
    private fun rows(list: RecyclerView): List<List<String>> {
        // Runs main-looper tasks due within 100 ms so rows are bound, then reads only the attached
        // children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return (0 until list.childCount).map { TestSupport.visibleTexts(list.getChildAt(it)) }
    }

    /**
     * Taps the delete icon on the given attached row and returns the confirmation dialog it opens.
     */
    private fun askDelete(list: RecyclerView, row: Int): AlertDialog {
        list.getChildAt(row).findViewById<View>(R.id.imgDelete).performClick()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test fun listsAddressesAndDeletesOnlyAfterYes() {
        val app = RuntimeEnvironment.getApplication()
        TestSupport.login(app, "9" + Random.nextInt(1000000, 9999999))
        val prefs = app.getSharedPreferences("USER_DATA", 0)
        val api = RetrofitApiClient.createService(ApiInterface::class.java)
        // Both addresses are stored before the dashboard exists, so its first load already returns
        // two.
        for (tag in listOf("Home", "Office")) api.callresident_address_put(ResidentAddressPutRequest(prefs.getInt("RESIDENT_ID", 0).toString(),
            prefs.getString("SECRETKEY", "")!!, tag, "#01-02", "12", "Sky Tower", "Orchard Road", "Orchard", "Singapore", "238801")).blockingFirst()

        val controller = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        val dashboard = controller.get()
        shadowOf(dashboard).clickMenuItem(R.id.menuStoredAddress)
        shadowOf(Looper.getMainLooper()).idle()
        val list = dashboard.findViewById<RecyclerView>(R.id.recyclerViewAddress)
        TestSupport.waitFor { list.adapter?.itemCount == 2 }
        // Both rows show the same line: unit, block, building, street, area, country and postcode
        // from the put, joined by comma and space.
        val address = "#01-02, 12, Sky Tower, Orchard Road, Orchard, Singapore, 238801"
        assertEquals(listOf(listOf("Home", address), listOf("Office", address)), rows(list))

        val no = askDelete(list, 0)
        assertEquals("Are you sure you want to delete Home address", no.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // No on Home must leave both rows; Yes on row 1 then deletes Office, leaving only Home.
        no.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        askDelete(list, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitFor { list.adapter?.itemCount == 1 }
        assertEquals(listOf(listOf("Home", address)), rows(list))
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast())

        shadowOf(dashboard).clickMenuItem(R.id.menuStoredAddress)
        // The list is opened again and the controller is handed to closeBeforeAnswer while that
        // load is pending.
        TestSupport.closeBeforeAnswer(controller)
    }
}
