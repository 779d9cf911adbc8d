/*
 * Drives DashboardActivity under Robolectric against the backend that RetrofitApiClient reaches,
 * checking the visitor-pass screens end to end. Each test calls open, which logs in a fresh
 * resident and seeds backend data with direct ApiInterface calls in its before hook. open then
 * starts the dashboard with location granted and waits for the Issue form to load. The tests act
 * on views as a user would, through clicks, typed text, touch events, menu items, a simulated
 * location fix, a Geocoder shadow and a contacts provider. They check results both on screen and
 * in the backend, through passes(). Helpers read the resident id and secret key from the
 * "USER_DATA" preferences that login writes, so they only work after open has logged in.
 */
package com.norvazo.residentapp.fragment

import android.Manifest
import android.content.*
import android.database.MatrixCursor
import android.location.*
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Contacts
import android.support.design.widget.TabLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.telephony.TelephonyManager
import android.view.*
import android.view.inputmethod.EditorInfo
import android.widget.*
import com.google.android.gms.maps.*
import com.google.android.gms.maps.model.LatLng
import com.norvazo.residentapp.R
import com.norvazo.residentapp.TestSupport
import com.norvazo.residentapp.activity.*
import com.norvazo.residentapp.adapter.RecyclerAdapterViewVisitorPass
import com.norvazo.residentapp.api.RetrofitApiClient
import com.norvazo.residentapp.apiapi.ApiInterface
import com.norvazo.residentapp.model.*
import com.squareup.picasso.PicassoProvider
import okhttp3.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.*
import org.robolectric.shadows.*
import java.time.Duration
import java.util.Locale
import android.location.Address as Place

/** Visitor passes: issue one (with its toasts and the location fix), find an address, pick a contact, view and delete passes, my pass. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VisitorPassTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * These are getters rather than stored values, so id and key are read after TestSupport.login
     * has stored them. A value taken when the test class is built would see only the defaults.
     */
    private val prefs get() = app.getSharedPreferences("USER_DATA", 0)
    private val api get() = RetrofitApiClient.createService(ApiInterface::class.java)
    /**
     * RESIDENT_ID is stored as an Int but sent to the API as text.
     */
    private val id get() = prefs.getInt("RESIDENT_ID", 0).toString()
    private val key get() = prefs.getString("SECRETKEY", "")!!
    private lateinit var controller: ActivityController<DashboardActivity>
    private val dashboard get() = controller.get()
    /**
     * The Issue fragment's root view, reached through the dashboard's pager adapter. The !! throw
     * if the adapter, fragment or view does not exist yet, so this is only usable once the
     * controller has been set up.
     */
    private val issueView get() = dashboard.dashboardActivityAdapter!!.issueVisitorPassFragment!!.view!!

    /** Logs in, lets [before] prepare the backend, and opens the dashboard with location on and its Issue form loaded. */
    private fun open(mobile: String, before: () -> Unit = {}) {
        TestSupport.login(app, mobile)
        // Runs after login, so id and key are valid, and before the activity is built, so whatever
        // it seeds is present on the dashboard's first load.
        before()
        // Providers the device starts from the manifest: Picasso's, which hands it the context.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.norvazo.residentapp.com.squareup.picasso")
        // Permissions and providers are set before the activity is created, so it starts with
        // location available.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // setup() takes the activity through create, start, resume and visible. Data loading
        // continues afterwards, which is why loaded follows.
        controller = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        loaded()
    }

    /** Waits for the Issue form's load chain (countries, purposes and types, addresses), which each resume starts. */
    private fun loaded() = TestSupport.waitFor { issueView.findViewById<Spinner>(R.id.txtVisitorType).adapter != null && !dashboard.progressDialog!!.isShowing }

    /**
     * Issues a pass through the API without the UI, blocking on the first emission. It returns
     * PASS_ID as text so it can be compared with pass_id strings and the "Pass: " row label.
     */
    private fun issuePass(mobile: String) = api.callresident_issue_pass(ResidentIssuePassRequest(id, key, "0", "0", "65", mobile,
        "Delivery", "Courier", "1", "2", "B", "S", "A", "SG", "123", "0", "", "", "")).blockingFirst().body()!!.data.PASS_ID.toString()

    /**
     * Every pass the backend holds for the logged-in resident, read directly to check what the UI
     * sent.
     */
    private fun passes() = api.callget_visitor_information(GetVisitorInformationRequest(id, key)).blockingFirst().body()!!.data

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** Lets the next frames lay the list out, and returns its rows. */
    private fun rows(list: RecyclerView): List<View> {
        // Runs the main looper's queued work for 100 ms so RecyclerView lays out its rows.
        // childCount counts only attached rows, not the adapter's items.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Throws ClassCastException if the latest dialog is not a support AlertDialog.
     */
    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test fun issuePassWithItsToastsThenPopupAndWallet() {
        // One address is saved before the dashboard loads, so the tag row starts with exactly that
        // entry.
        open("82000001") {
            api.callresident_address_put(ResidentAddressPutRequest(id, key, "Home", "#05-01", "12", "Palm Court", "Orchard Rd", "Central", "Singapore", "238888")).blockingFirst()
        }
        val spinners = listOf(R.id.txtCountryCode, R.id.txtPurposeOfVisit, R.id.txtVisitorType).map { issueView.findViewById<Spinner>(it) }
        // The defaults are the first entry of each spinner: country code, purpose and visitor
        // type.
        assertEquals(listOf("+ 65", "Social Visit", "Guest"), spinners.map { it.selectedItem })
        // The purpose and type spinners are filled from the backend's lists, four entries each.
        assertEquals(listOf(4, 4), spinners.drop(1).map { it.adapter.count })
        val tags = issueView.findViewById<ViewGroup>(R.id.addressHorizontalScrollView1)
        // One child view per saved address, each labelled with its tag.
        assertEquals(listOf("Home"), (0 until tags.childCount).map { text(tags.getChildAt(it), R.id.txtAddress) })

        val button = issueView.findViewById<View>(R.id.btnIssueVisitorPass)
        // Validation order: the mobile number is checked before the address, so an empty form
        // reports the mobile first.
        button.performClick()
        assertEquals("Please Enter Mobile Number", ShadowToast.getTextOfLatestToast())
        issueView.findViewById<EditText>(R.id.txtMobileNumber).setText("91234567")
        button.performClick()
        assertEquals("Please Select Address First", ShadowToast.getTextOfLatestToast())

        // Clicking a tag selects it, which turns its text white, and fills txtLocation.
        // txtLocation holds the saved fields except the tag, joined by ", " in the order they were
        // put.
        tags.getChildAt(0).performClick()
        assertEquals(app.getColor(R.color.colorWhite), tags.getChildAt(0).findViewById<TextView>(R.id.txtAddress).currentTextColor)
        assertEquals("#05-01, 12, Palm Court, Orchard Rd, Central, Singapore, 238888", text(issueView, R.id.txtLocation))
        // Index 1 of the purpose spinner is the purpose that the saved pass is expected to carry.
        spinners[1].setSelection(1)
        button.performClick()
        // Issuing is asynchronous; the result popup appearing marks the request as done.
        TestSupport.waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        // single() also asserts that exactly one pass exists, so a double submit would fail here.
        val sent = passes().single()
        // Unit and block come from the selected address, and the visitor type is still the
        // default.
        assertEquals(listOf("91234567", "Delivery", "Guest", "#05-01", "12"), with(sent) { listOf(vms_mobile_number, vms_purpose, vms_type, vms_unit_no, vms_block_no) })
        val popup = latestAlert()
        assertTrue(popup.isShowing)
        // The popup shows the pass id, then " \n ", then the backend's message.
        assertEquals("${sent.pass_id} \n Pass issued for +65 91234567, 1.00 charged", text(popup.window!!.decorView, R.id.lblNotificationText))
        // The balance is shown and also written back to preferences. With the backend's
        // START_BALANCE 100.0 and PASS_FEE 1.0, one pass leaves 100.00 − 1.00 = 99.00.
        assertEquals("99.00", text(dashboard.window.decorView, R.id.txtWallet))
        assertEquals("99.00", prefs.getString("WALLET_BALANCE", ""))
    }

    @Test fun locationFixMovesTheMarker() {
        open("82000002")
        // The map is a child fragment of the Issue fragment, with id frg.
        val mapFragment = dashboard.dashboardActivityAdapter!!.issueVisitorPassFragment!!.childFragmentManager.findFragmentById(R.id.frg) as SupportMapFragment
        var map: GoogleMap? = null
        // getMapAsync answers through a callback, so the test keeps the map once it arrives and
        // waits for it.
        mapFragment.getMapAsync(object : OnMapReadyCallback { override fun onMapReady(googleMap: GoogleMap) { map = googleMap } })
        TestSupport.waitFor { map != null }
        // Before any fix, the map holds one placeholder marker.
        assertEquals(listOf("Marker in Sydney"), map!!.markers.map { it.title })
        // time and elapsedRealtimeNanos are set to the current clocks, so the fix carries real
        // timestamps rather than zero.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 1.3048; longitude = 103.8318; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        // Runs the location callbacks that were posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        val here = LatLng(1.3048, 103.8318)
        // The placeholder is replaced rather than joined: exactly one marker, at the fix, with the
        // camera centred on it.
        assertEquals(listOf("Current Location" to here), map!!.markers.map { it.title to it.position })
        assertEquals(here, map!!.cameraPosition.target)
    }

    @Implements(Geocoder::class)
    class DeviceGeocoder {
        /**
         * Canned results for an exact query string, at most max of them; an unknown query gives an
         * empty list. The four bounding-box coordinates are ignored.
         */
        @Implementation fun getFromLocationName(name: String, max: Int, a: Double, b: Double, c: Double, d: Double): List<Place> = found[name].orEmpty().take(max)
        /**
         * The map lives in the companion, so entries are shared by every instance and outlive a
         * single test.
         */
        companion object { val found = HashMap<String, List<Place>>() }
    }

    private fun place(line: String, unit: String, block: String, building: String, street: String, postal: String) = Place(Locale.UK).apply {
        setAddressLine(0, line); premises = unit; subThoroughfare = block; featureName = building; thoroughfare = street
        locality = "Singapore"; countryName = "Singapore"; postalCode = postal
    }

    @Test @Config(shadows = [DeviceGeocoder::class])
    fun searchAddressFillsTheForm() {
        open("82000003")
        // Registered after open but before the search runs, which is the only point at which it is
        // read.
        DeviceGeocoder.found["orchard"] = listOf(place("1 Orchard Rd", "#01-01", "1", "Tower One", "Orchard Rd", "238801"),
            place("2 Orchard Turn", "#05-01", "2", "ION Orchard", "Orchard Turn", "238802"))
        issueView.findViewById<View>(R.id.txtAddressSearch).performClick()
        // nextStartedActivity removes the intent it returns. Robolectric does not launch it, so
        // the test builds the activity itself.
        val intent = shadowOf(dashboard).nextStartedActivity
        assertEquals(SearchAddressActivity::class.java.name, intent.component!!.className)
        val search = Robolectric.buildActivity(SearchAddressActivity::class.java, intent).setup().get()
        val field = search.findViewById<EditText>(R.id.txtSearchAddress)
        field.setText("orchard")
        // The IME search action starts the lookup. The field's text is the key into
        // DeviceGeocoder.found.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = search.findViewById<RecyclerView>(R.id.recyclerViewAddress)
        assertEquals(listOf("1 Orchard Rd", "2 Orchard Turn"), rows(list).map { text(it, R.id.txtAddress) })
        // Selecting a row shows its check mark, leaves the other row unchecked and finishes the
        // search activity.
        rows(list)[1].performClick()
        assertEquals(listOf(View.GONE, View.VISIBLE), rows(list).map { it.findViewById<View>(R.id.imgChecked).visibility })
        assertTrue(search.isFinishing)
        // Returning to the dashboard resumes it, which restarts the form's load chain and brings
        // in the chosen address, hence the second loaded().
        controller.pause().resume()
        loaded()
        // The second result traced through: premises #05-01, then block 2, building, street,
        // locality, country, postal code.
        assertEquals("#05-01, 2, ION Orchard, Orchard Turn, Singapore, Singapore, 238802", text(issueView, R.id.txtLocation))
        issueView.findViewById<EditText>(R.id.txtMobileNumber).setText("91234567")
        issueView.findViewById<View>(R.id.btnIssueVisitorPass).performClick()
        TestSupport.waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        // The issued pass takes its unit and block from the searched address.
        assertEquals(listOf("#05-01", "2"), passes().single().let { listOf(it.vms_unit_no, it.vms_block_no) })
    }

    /** The device's contacts, as the contacts provider answers ContactsListActivity's two queries. */
    class DeviceContacts : ContentProvider() {
        /**
         * Contact ids paired with display names. Every contact reports a phone number.
         */
        private val people = listOf("1" to "Alice Tan", "2" to "Bob Lim", "3" to "Carol Ng", "4" to "Dan Koh", "5" to "Eve Ong")
        /**
         * One number per contact id, in mixed formats: with "+" and spaces, without "+", and "+"
         * with no spaces.
         */
        private val phones = listOf("1" to "+65 9123 4567", "2" to "+65 8111 2222", "3" to "+60 12 345 6789", "4" to "8765 4321", "5" to "+442079460958")
        /**
         * A Phone.CONTENT_URI query returns the numbers whose contact id equals args[0], so that
         * query must pass selection args. Any other URI returns all five contacts with a null
         * photo. Projection, selection and sort order are ignored.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
            if (uri == Phone.CONTENT_URI) MatrixCursor(arrayOf(Phone.NUMBER)).apply { phones.filter { it.first == args!![0] }.forEach { addRow(arrayOf(it.second)) } }
            else MatrixCursor(arrayOf(Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_URI, Contacts.HAS_PHONE_NUMBER))
                .apply { people.forEach { addRow(arrayOf(it.first, it.second, null, "1")) } }
        /**
         * Returning true marks the provider as loaded. The write and type operations below change
         * nothing.
         */
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test fun pickContactFillsTheMobileNumber() {
        open("82000004")
        // "com.android.contacts" is the ContactsContract authority, so Contacts and Phone URIs
        // resolve to DeviceContacts.
        Robolectric.setupContentProvider(DeviceContacts::class.java, "com.android.contacts")
        // Granted before the contacts activity is built, so its first query is allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // A number without "+" takes the network country's dial code.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("sg")
        // Clicking the contact icon starts ContactsListActivity. The test builds that activity
        // from the returned intent.
        issueView.findViewById<View>(R.id.imgContact).performClick()
        val intent = shadowOf(dashboard).nextStartedActivity
        assertEquals(ContactsListActivity::class.java.name, intent.component!!.className)
        val contacts = Robolectric.buildActivity(ContactsListActivity::class.java, intent).setup().get()
        val list = contacts.findViewById<RecyclerView>(R.id.contactList)
        // Contacts load asynchronously; the wait ends when the adapter holds all five.
        TestSupport.waitFor { list.adapter?.itemCount == 5 }
        // The Done label counts selected contacts out of the total.
        assertEquals("Done (0 / 5)", text(contacts.window.decorView, R.id.txtDone))
        // A number that starts with "+" keeps its own dial code, shown as "+44", a space, then the
        // remaining digits.
        assertEquals("+44 2079460958", text(rows(list)[4], R.id.txtContactNumber))
        // The filter matches names regardless of case, leaving one row.
        contacts.findViewById<EditText>(R.id.txtContact).setText("bob")
        val bob = rows(list).single()
        assertEquals(listOf("Bob Lim", "+65 8111 2222"), listOf(text(bob, R.id.txtContactName), text(bob, R.id.txtContactNumber)))
        bob.performClick()
        assertEquals(View.VISIBLE, bob.findViewById<View>(R.id.imgChecked).visibility)
        // A filter can also match digits of the number. A selection made under an earlier filter
        // is kept.
        contacts.findViewById<EditText>(R.id.txtContact).setText("8765")
        val dan = rows(list).single()
        // The stored number has no "+", so it takes 65, the dial code for the network country
        // "sg": "8765 4321" becomes "+65 8765 4321".
        assertEquals(listOf("Dan Koh", "+65 8765 4321"), listOf(text(dan, R.id.txtContactName), text(dan, R.id.txtContactNumber)))
        dan.performClick()
        contacts.findViewById<View>(R.id.txtDone).performClick()
        assertTrue(contacts.isFinishing)
        controller.pause().resume()
        // Selected numbers are joined by ", ", each written as its dial code without "+", a "-",
        // then the rest. For example, "+65 8111 2222" becomes "65-8111 2222".
        assertEquals("65-8111 2222, 65-8765 4321", text(issueView, R.id.txtMobileNumber))
        // Once contacts are chosen, the country-code picker is hidden, because each number carries
        // its own code.
        assertEquals(View.GONE, issueView.findViewById<View>(R.id.layutCountryCode).visibility)

        // With no network country (no SIM), a number without "+" takes the locale's dial code.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("")
        // Sets the device locale to English, Singapore, so the locale's country gives the dial
        // code.
        RuntimeEnvironment.setQualifiers("en-rSG")
        // A new ContactsListActivity is built from the same intent, so it reads the changed
        // country settings afresh.
        val noSim = Robolectric.buildActivity(ContactsListActivity::class.java, intent).setup().get().findViewById<RecyclerView>(R.id.contactList)
        TestSupport.waitFor { noSim.adapter?.itemCount == 5 }
        assertEquals("+65 8765 4321", text(rows(noSim)[3], R.id.txtContactNumber))
    }

    /** The pull-to-refresh spinner tells its listener when its view animation ends, which needs real draws. */
    @After fun drawAsUsual() { ShadowView.setUseRealViewAnimations(false); ShadowView.setUseRealDrawTraversals(false) }

    @Test fun viewPassesSwipeDeleteAndNoDeleteWhenInside() {
        // These static switches are turned on before open, so the dashboard's views are built with
        // real animations and draws. drawAsUsual turns them off after each test.
        ShadowView.setUseRealViewAnimations(true)
        ShadowView.setUseRealDrawTraversals(true)
        // Two passes exist before the dashboard's first load.
        open("82000005") { issuePass("90000001"); issuePass("90000002") }
        // The tab strip is the TabLayout's first child; its child 1 is the second tab, which opens
        // the pass list.
        val tabs = dashboard.findViewById<TabLayout>(R.id.tabs)
        ((tabs.getChildAt(0) as ViewGroup).getChildAt(1)).performClick()
        val page = dashboard.dashboardActivityAdapter!!.viewVisitorPassFragment!!.view!!
        val list = page.findViewById<RecyclerView>(R.id.recyclerViewJobResponse)
        TestSupport.waitFor { list.adapter?.itemCount == 2 }
        // Freshly issued passes show the status for vms_status 0.
        assertEquals(listOf("On The Way", "On The Way"), rows(list).map { text(it, R.id.txtStatus) })

        // This pass is issued behind the list's back; it only appears after a refresh.
        val third = issuePass("90000003")
        val swipe = page.findViewById<SwipeRefreshLayout>(R.id.swipe_container_job_response)
        // All events share one time for downTime and eventTime.
        val t = SystemClock.uptimeMillis()
        // A pull-down gesture: down at y 10, 19 moves from 60 to 960 in steps of 50, then up at
        // 1000. That is far past the distance needed to trigger a refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 10f, 0))
        for (y in 60..1000 step 50) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100f, y.toFloat(), 0))
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100f, 1000f, 0))
        // 60 frames of 16 ms, about 960 ms, let the spinner animation run to its end and notify
        // the listener.
        repeat(60) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
        TestSupport.waitFor { list.adapter?.itemCount == 3 }
        // The newest pass comes first, because the backend adds each pass at index 0.
        assertEquals("Pass: $third", text(rows(list)[0], R.id.txtPassNumber))

        // The delete icon asks for confirmation; the positive button confirms it.
        rows(list)[0].findViewById<View>(R.id.imgDelete).performClick()
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitFor { list.adapter?.itemCount == 2 }
        // The pass is gone from the backend as well as from the list.
        assertFalse(third in passes().map { it.pass_id })
        assertFalse(rows(list).any { text(it, R.id.txtPassNumber) == "Pass: $third" })

        // A visitor inside the premises (status 2) is shown so, without a delete button.
        val shown = (list.adapter as RecyclerAdapterViewVisitorPass).visitorInformationArray
        shown[0] = shown[0].copy(vms_status = 2)
        // Rebinds row 0 so it reflects the changed status.
        list.adapter!!.notifyItemChanged(0)
        val inside = rows(list)[0]
        assertEquals("InSide Premisses", text(inside, R.id.txtStatus))
        assertEquals(View.GONE, inside.findViewById<View>(R.id.imgDelete).visibility)
        // Only the edited row loses its delete button.
        assertEquals(View.VISIBLE, rows(list)[1].findViewById<View>(R.id.imgDelete).visibility)

        dashboard.dashboardActivityAdapter!!.viewVisitorPassFragment!!.open()
        TestSupport.closeBeforeAnswer(controller)
    }

    @Test fun myPassShowsNameAndUniqueId() {
        open("82000006") {
            // Wraps a string as a text/plain part for the multipart profile call.
            val text = { s: String -> RequestBody.create(MediaType.parse("text/plain"), s) }
            // Saves a name with a one-byte photo before the dashboard opens, so My Pass has a name
            // to show.
            api.callProfilePhotoWithName(MultipartBody.Part.createFormData("photo", "user.png", RequestBody.create(MediaType.parse("image/*"), byteArrayOf(1))),
                hashMapOf("residentid" to text(id), "secretkey" to text(key), "name" to text("Ada Tan"))).blockingFirst()
        }
        shadowOf(dashboard).clickMenuItem(R.id.menuMyPass)
        // Commits the fragment swap now, so findFragmentById finds the My Pass fragment.
        dashboard.supportFragmentManager.executePendingTransactions()
        val pass = dashboard.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!.view!!
        // The name arrives asynchronously, so the test waits for it.
        TestSupport.waitFor { text(pass, R.id.txtFullName) == "Ada Tan" }
        // The unique id is "RES" plus the resident id padded to six digits; id 7 gives
        // "RES000007".
        assertEquals("RES%06d".format(id.toInt()), text(pass, R.id.txtVmsUnqiueId))

        shadowOf(dashboard).clickMenuItem(R.id.menuMyPass)
        TestSupport.closeBeforeAnswer(controller)
    }
}
