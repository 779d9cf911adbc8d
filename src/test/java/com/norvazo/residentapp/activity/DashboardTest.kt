/*
 * One Robolectric test signs a resident in against the test backend, stores an out-of-date balance
 * and starts the dashboard, then waits until the refreshed balance replaces it in both the label
 * and USER_DATA. It then checks the tab titles, that the Issue page is current and visible, and
 * that each options menu item, in menu order, puts a visible fragment of the matching class in
 * fragmentContainer. Pressing Back once per pick must empty the back stack and hide the container.
 */
package com.norvazo.residentapp.activity

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import com.norvazo.residentapp.R
import com.norvazo.residentapp.TestSupport
import com.norvazo.residentapp.fragment.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The dashboard shows the wallet and the Issue tab, and its menu reaches every other fragment. */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    @Test fun opensWithWalletAndIssueTabAndMenuShowsEachFragment() {
        val app = RuntimeEnvironment.getApplication()
        TestSupport.login(app, "81000001")
        // A stale stored balance: the dashboard refreshes it from the backend (100.0 for a new resident).
        app.getSharedPreferences("USER_DATA", 0).edit().putString("WALLET_BALANCE", "7.00").commit()
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        val wallet = dashboard.findViewById<TextView>(R.id.txtWallet)
        // The answer arrives on OkHttp's threads, so the main looper is run until the label
        // changes.
        TestSupport.waitFor { wallet.text.toString() == "100.0" }
        assertEquals("100.0", app.getSharedPreferences("USER_DATA", 0).getString("WALLET_BALANCE", ""))

        val tabs = dashboard.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Issue", "View"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(0, dashboard.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertTrue(dashboard.dashboardActivityAdapter!!.issueVisitorPassFragment!!.view!!.isShown)

        // A PopupMenu supplies a real Menu for the activity to inflate into; any view serves as
        // its anchor.
        val menu = PopupMenu(dashboard, wallet).menu.also { dashboard.onCreateOptionsMenu(it) }
        val shown = (0 until menu.size()).map { i ->
            assertTrue(dashboard.onOptionsItemSelected(menu.getItem(i)))
            dashboard.supportFragmentManager.executePendingTransactions()
            // Waits until any progress dialog the fragment opened has closed; having no dialog
            // counts as done.
            TestSupport.waitFor { dashboard.progressDialog?.let { !it.isShowing } ?: true }
            val fragment = dashboard.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!
            assertTrue(fragment.view!!.isShown)
            fragment.javaClass
        }
        // The expected order is the order of the items in the menu resource.
        assertEquals(listOf(MyVisitorPassFragment::class.java, StoredAddressFragment::class.java, GroupListFragment::class.java,
            SettingFragment::class.java, SupportFragment::class.java, AboutFragment::class.java), shown)

        // One Back per pushed fragment empties the stack.
        repeat(shown.size) { dashboard.onBackPressed() }
        dashboard.supportFragmentManager.executePendingTransactions()
        assertEquals(View.GONE, dashboard.findViewById<View>(R.id.fragmentContainer).visibility)
    }
}
