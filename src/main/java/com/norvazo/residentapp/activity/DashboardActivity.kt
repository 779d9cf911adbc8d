/*
 * Shows the resident's wallet balance above two tabs that the adapter's fragments fill, and stacks
 * fragments picked from the menu in fragmentContainer over them. onResume first shows the balance
 * last stored in USER_DATA, then residentGetWalletAPICall asks the server and, when Status is 1,
 * overwrites both the stored value and the label. Selecting a tab moves the ViewPager and calls
 * the View fragment's open(); swiping a page moves the tab indicator back. The container's
 * visibility follows the back stack, so it appears only while a menu fragment is pushed.
 */
package com.norvazo.residentapp.activity

import android.content.Context
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.norvazo.residentapp.R
import com.norvazo.residentapp.adapter.DashboardActivityAdapter
import com.norvazo.residentapp.api.RetrofitApiClient
import com.norvazo.residentapp.apiapi.ApiInterface
import com.norvazo.residentapp.fragment.AboutFragment
import com.norvazo.residentapp.fragment.GroupListFragment
import com.norvazo.residentapp.fragment.MyVisitorPassFragment
import com.norvazo.residentapp.fragment.SettingFragment
import com.norvazo.residentapp.fragment.StoredAddressFragment
import com.norvazo.residentapp.fragment.SupportFragment
import com.norvazo.residentapp.model.ResidentGetWalletRequest

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Home screen: the wallet balance, the Issue and View tabs, and a menu that shows the other
 * fragments on top of the tabs.
 */
class DashboardActivity : BaseActivity() {
    /**
     * Holds the wallet request's subscription; each call to residentGetWalletAPICall replaces it.
     */
    private var disposableLogin: Disposable? = null
    /**
     * Created in onCreate with the tab count; the tab listener and the tests reach the Issue and
     * View fragments through it.
     */
    var dashboardActivityAdapter: DashboardActivityAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        val tabs = findViewById<TabLayout>(R.id.tabs)
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // Tab order matters: position 0 is Issue and position 1 is View, which matches the pager
        // pages and the position check in the listener below.
        tabs.addTab(tabs.newTab().setText("Issue"))
        tabs.addTab(tabs.newTab().setText("View"))
        // The adapter gets the tab count (2 here), so the pager has one page per tab.
        dashboardActivityAdapter = DashboardActivityAdapter(this, supportFragmentManager, tabs.tabCount)
        viewPager.adapter = dashboardActivityAdapter
        // Moves the tab indicator when the user swipes pages; the listener below handles taps on
        // the tabs.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabs))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
                // The View tab loads its list only when the host calls open().
                if (tab.position == 1) {
                    // Precondition: the adapter must already have built the View fragment, because
                    // both references are forced non-null.
                    dashboardActivityAdapter!!.viewVisitorPassFragment!!.open()
                }
            }

            // Nothing happens when a tab loses selection or is selected again.
            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        // Menu fragments are drawn into this container, on top of the tabs.
        val fragmentContainer = findViewById<View>(R.id.fragmentContainer)
        supportFragmentManager.addOnBackStackChangedListener {
            // The container shows while at least one menu fragment is on the back stack and is
            // GONE once it empties; for example, after two menu picks the count is 2 and it shows,
            // and after two Back presses the count is 0 and it hides.
            fragmentContainer.visibility = if (supportFragmentManager.backStackEntryCount > 0) View.VISIBLE else View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // The stored balance shows at once, before the server answers, and the text is empty if no
        // balance was ever stored.
        val sharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        findViewById<TextView>(R.id.txtWallet).setText(sharedPreferences.getString("WALLET_BALANCE", ""))
        // Runs on every resume, so coming back from another screen refreshes the balance.
        residentGetWalletAPICall()
    }

    /**
     * Refreshes the stored balance from the server; the stored one stays shown when the call fails.
     */
    fun residentGetWalletAPICall() {
        // The resident id is sent as text, "0" when no login is stored, together with the stored
        // secret key.
        val sharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        disposableLogin = RetrofitApiClient.createService(ApiInterface::class.java).callresident_get_wallet(ResidentGetWalletRequest(
                sharedPreferences.getInt("RESIDENT_ID", 0).toString(), sharedPreferences.getString("SECRETKEY", "").toString()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ response ->
                    val body = response.body()
                    // Only a body that is present and has Status 1 counts; any other answer, and
                    // any failure, leaves the shown and stored balance as they were.
                    if (body != null && body.Status == 1) {
                        // The number becomes text the way Kotlin prints it, so 100 held as a
                        // Double becomes "100.0", which the dashboard test expects.
                        val balance = body.data.WALLET_BALANCE.toString()
                        // The balance is stored before it is shown, so the next onResume can show
                        // the fresh value straight away.
                        sharedPreferences.edit().putString("WALLET_BALANCE", balance).apply()
                        findViewById<TextView>(R.id.txtWallet).setText(balance)
                    }
                }, {
                })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Returning true makes the inflated menu appear.
        menuInflater.inflate(R.menu.menu_dashboard, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each known item builds a new fragment instance; any other item goes to the superclass
        // result and leaves the back stack alone.
        val fragment: Fragment = when (item.itemId) {
            R.id.menuMyPass -> MyVisitorPassFragment()
            R.id.menuStoredAddress -> StoredAddressFragment()
            R.id.menuGroups -> GroupListFragment()
            R.id.menuSettings -> SettingFragment()
            R.id.menuSupport -> SupportFragment()
            R.id.menuAbout -> AboutFragment()
            else -> return super.onOptionsItemSelected(item)
        }
        // replace swaps out whichever menu fragment is showing, and addToBackStack(null) lets Back
        // undo each pick in turn; this also fires the container visibility listener set in
        // onCreate.
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).addToBackStack(null).commit()
        return true
    }

    /**
     * Shows the issued pass id and the server's message.
     */
    fun openPopUp(message: String) {
        // The dialog uses the app's own theme and layout; the title is blank, so only the header
        // image and the message show.
        val builder = AlertDialog.Builder(this@DashboardActivity, R.style.MyDialogTheme)
        builder.setTitle("")
        val dialogView = LayoutInflater.from(this@DashboardActivity).inflate(R.layout.alert_dialog, null)
        val imgNotificationImage = dialogView.findViewById(R.id.imgNotificationImage) as ImageView
        val lblNotificationText = dialogView.findViewById(R.id.lblNotificationText) as TextView
        val alertDialogOk = dialogView.findViewById(R.id.alertDialogOk) as Button
        // The header image is always the pass-issue drawable, whatever the message says.
        imgNotificationImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_vp_pass_issue_header))
        lblNotificationText.text = message
        builder.setView(dialogView)
        val alertDialog: AlertDialog = builder.create()
        // The OK button is part of the custom view, so it is wired to dismiss the dialog only
        // after create() returns that dialog.
        alertDialogOk.setOnClickListener {
            alertDialog.dismiss()
        }
        alertDialog.show()
    }
}
