/*
 * Drives the group screens under Robolectric. Each test logs in a random new number through
 * TestSupport.login and sets up DashboardActivity. The first test adds two groups directly through
 * ApiInterface and checks the list, deletion after confirmation and the opening of
 * GroupDetailsActivity. It also checks that the list's progress dialog is closed after a failed
 * load and after a pause. The second walks GroupCreateActivity through its empty-field messages, a
 * camera photo and the success popup. The third feeds ParticipantsActivity from the Contacts
 * provider and checks search, ticking and the numbers saved to preferences.
 */
package com.norvazo.residentapp.fragment

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.telephony.TelephonyManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.norvazo.residentapp.R
import com.norvazo.residentapp.TestSupport
import com.norvazo.residentapp.activity.DashboardActivity
import com.norvazo.residentapp.activity.GroupCreateActivity
import com.norvazo.residentapp.activity.GroupDetailsActivity
import com.norvazo.residentapp.activity.ParticipantsActivity
import com.norvazo.residentapp.api.RetrofitApiClient
import com.norvazo.residentapp.apiapi.ApiInterface
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.random.Random

/** Groups, reached from the dashboard menu: list, delete, create with a camera photo, details and participants. */
@RunWith(RobolectricTestRunner::class)
class GroupsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The USER_DATA preferences are read here for RESIDENT_ID and SECRETKEY after login, and for
     * the selectedPhone value written by the participants screen.
     */
    private val prefs = app.getSharedPreferences("USER_DATA", 0)
    private lateinit var dashboard: ActivityController<DashboardActivity>
    /**
     * The address text each group row shows: unit, block, building, street, area, country and
     * postcode from the seeded fields, joined by comma and space.
     */
    private val address = "#01-02, 12, Sky Tower, Orchard Road, Orchard, Singapore, 238801"

    @Before fun signIn() {
        // A 9 followed by nextInt(1000000, 9999999) gives an eight-digit number from 91000000 to
        // 99999998, because the upper bound is exclusive, so each run normally signs up a new
        // resident.
        TestSupport.login(app, "9" + Random.nextInt(1000000, 9999999))
        dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup()
    }

    /**
     * Runs the main-looper tasks that fall due within the next 100 ms of simulated time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Turns each attached child of the list into its visible texts after the looper settles; only
     * children that are laid out are read, not every adapter item.
     */
    private fun rows(list: RecyclerView): List<List<String>> {
        idle()
        return (0 until list.childCount).map { TestSupport.visibleTexts(list.getChildAt(it)) }
    }

    /**
     * Opens Groups from the menu and waits for the empty state, confirming the new resident starts
     * with no groups and the list is hidden.
     */
    private fun openGroups(): View {
        shadowOf(dashboard.get()).clickMenuItem(R.id.menuGroups)
        idle()
        val noData = dashboard.get().findViewById<View>(R.id.noDataFound)
        TestSupport.waitFor { noData.visibility == View.VISIBLE }
        assertEquals(View.GONE, dashboard.get().findViewById<View>(R.id.groupList).visibility)
        // Returns the fragment container, so that later lookups search the fragment shown there.
        return dashboard.get().findViewById(R.id.fragmentContainer)
    }

    private fun text(s: String) = RequestBody.create(MediaType.parse("text/plain"), s)

    @Test fun listsGroupsDeletesAfterYesAndOpensDetails() {
        val screen = openGroups()
        val api = RetrofitApiClient.createService(ApiInterface::class.java)
        for (name in listOf("Team", "Family")) {
            // The address fields here make up the address text that each row is expected to show.
            val fields = hashMapOf("residentid" to prefs.getInt("RESIDENT_ID", 0).toString(), "secretkey" to prefs.getString("SECRETKEY", "")!!,
                "resident_group_name" to name, "resident_group_role" to "Staff", "resident_tag" to "My Tag", "resident_unit_no" to "#01-02",
                "resident_block_no" to "12", "resident_building" to "Sky Tower", "resident_street_name" to "Orchard Road",
                "resident_area" to "Orchard", "resident_country" to "Singapore", "resident_postal_code" to "238801")
            val photo = MultipartBody.Part.createFormData("photo", "g.png", RequestBody.create(MediaType.parse("image/*"), ByteArray(8)))
            // Each value is wrapped as a text/plain part; the photo is eight zero bytes.
            api.callResident_group_put(photo, HashMap(fields.mapValues { text(it.value) })).blockingFirst()
        }
        // The test relies on the list reloading when the dashboard resumes, so that it picks up
        // the two groups added through the API.
        dashboard.pause().resume()
        val list = screen.findViewById<RecyclerView>(R.id.groupList)
        TestSupport.waitFor { list.adapter?.itemCount == 2 && list.visibility == View.VISIBLE }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.noDataFound).visibility)
        assertEquals(listOf(listOf("Team", "Staff", address), listOf("Family", "Staff", address)), rows(list))

        // Deleting the first row, Team, asks for confirmation first, and the message names the
        // group.
        list.getChildAt(0).findViewById<View>(R.id.imgDelete).performClick()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Are you sure you want to delete Team Group", ask.findViewById<TextView>(android.R.id.message)!!.text.toString())
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitFor { list.adapter?.itemCount == 1 }
        assertEquals(listOf(listOf("Family", "Staff", address)), rows(list))
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast())

        // Tapping the remaining row must start GroupDetailsActivity.
        list.getChildAt(0).performClick()
        assertEquals(GroupDetailsActivity::class.java.name, shadowOf(dashboard.get()).nextStartedActivity.component!!.className)

        // A failed load closes the list's own spinner.
        val groups = TestSupport.serverDown {
            // Pending transactions are executed so the new GroupListFragment is already in the
            // container when its progressDialog is checked.
            shadowOf(dashboard.get()).clickMenuItem(R.id.menuGroups)
            dashboard.get().supportFragmentManager.executePendingTransactions()
            val groups = dashboard.get().supportFragmentManager.findFragmentById(R.id.fragmentContainer) as GroupListFragment
            TestSupport.waitFor { groups.progressDialog?.isShowing == false }
            // serverDown hands back the block's value, so the same fragment can be checked again
            // after the block ends.
            groups
        }
        // Leaving while the list loads closes its spinner too.
        dashboard.pause().resume()
        Thread.sleep(500)   // the answer waits on the main looper
        // The half-second sleep lets the reply arrive without the looper being idled, so this
        // pause runs before the reply is handled.
        dashboard.pause()
        assertFalse(groups.progressDialog!!.isShowing)
    }

    @Test fun createsGroupAfterFieldChecksWithCameraPhoto() {
        val screen = openGroups()
        screen.findViewById<View>(R.id.txtNewGroup).performClick()
        val started = shadowOf(dashboard.get()).nextStartedActivity
        assertEquals(GroupCreateActivity::class.java.name, started.component!!.className)
        // The dashboard is paused and stopped while the create screen is in front, and is
        // restarted later to show the new group.
        dashboard.pause().stop()
        val create = Robolectric.buildActivity(GroupCreateActivity::class.java, started).setup().get()

        // Each field is paired with the name its message uses; each click with one more field
        // filled checks that the message names the first empty field, in this order.
        val fields = listOf(R.id.txtGroupName to "Group Name", R.id.txtUnitNumberGroup to "Unit Number", R.id.txtBlockNumberGroup to "Block Number",
            R.id.txtBuildingGroup to "Building Name", R.id.txtStreetNameGroup to "Street Name", R.id.txtAreaGroup to "Area Name",
            R.id.txtCountryGroup to "Country Name", R.id.txtPostalCodeGroup to "Postal Code")
        val values = listOf("Neighbours", "#01-02", "12", "Sky Tower", "Orchard Road", "Orchard", "Singapore", "238801")
        for ((i, field) in fields.withIndex()) {
            create.findViewById<View>(R.id.txtCreateGroup).performClick()
            assertEquals("Please Enter " + field.second, ShadowToast.getTextOfLatestToast())
            create.findViewById<EditText>(field.first).setText(values[i])
        }
        // The created group's row later shows the role Staff.
        create.findViewById<Spinner>(R.id.spinnerRole).setSelection(3)

        create.findViewById<View>(R.id.img_group).performClick()
        val choose = ShadowDialog.getLatestDialog() as AlertDialog
        // The chooser entry at position 1 must start ACTION_IMAGE_CAPTURE with request code 2.
        choose.listView.performItemClick(null, 1, 1)
        val camera = shadowOf(create).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE to 2, camera.intent.action to camera.requestCode)
        val photo = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)
        // The bitmap comes back in the data extra, the form in which ACTION_IMAGE_CAPTURE returns
        // a picture when no output URI is given.
        shadowOf(create).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
        // assertSame requires the image view to hold that very bitmap object.
        assertSame(photo, (create.findViewById<ImageView>(R.id.img_group).drawable as BitmapDrawable).bitmap)

        create.findViewById<View>(R.id.imgCreateGroup).performClick()
        // The popup appears only after the server answers, so the test waits until a dialog with
        // the notification text exists.
        TestSupport.waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.lblNotificationText) != null }
        val popup = ShadowDialog.getLatestDialog()
        assertEquals("Group Neighbours created", popup.findViewById<TextView>(R.id.lblNotificationText).text.toString())
        val ok = popup.findViewById<Button>(R.id.locationAlertDialogSetting)
        assertEquals("OK", ok.text.toString())
        ok.performClick()
        // Pressing OK must both dismiss the popup and finish the create screen.
        assertTrue(create.isFinishing && !popup.isShowing)

        // After restart and resume the list reloads and must hold only the new group.
        dashboard.restart().resume()
        val list = screen.findViewById<RecyclerView>(R.id.groupList)
        TestSupport.waitFor { list.adapter?.itemCount == 1 && list.visibility == View.VISIBLE }
        assertEquals(listOf(listOf("Neighbours", "Staff", address)), rows(list))

        // Leaving the screen while the request runs: no message pops up over the closed screen.
        val again = Robolectric.buildActivity(GroupCreateActivity::class.java, started).setup()
        for ((i, field) in fields.withIndex()) again.get().findViewById<EditText>(field.first).setText(values[i])
        again.get().onActivityResult(2, Activity.RESULT_OK, Intent().putExtra("data", photo))
        again.get().findViewById<View>(R.id.imgCreateGroup).performClick()
        // After closeBeforeAnswer, the latest dialog must not contain the success text view.
        TestSupport.closeBeforeAnswer(again)
        assertEquals(null, ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.lblNotificationText))
    }

    /** Device contacts as the contacts provider serves them: four people, one number each. */
    class Contacts : ContentProvider() {
        /**
         * Five entries, each with an id, a name and one number in varied forms: spaced with +65 or
         * +44, with no plus sign, and +44 without spaces.
         */
        private val people = listOf(Triple(1, "Ann Lee", "+65 9123 4567"), Triple(2, "Bob Lee", "+44 20 7946 0958"), Triple(3, "Cara Tan", "+65 8765 4321"), Triple(4, "Dan Koh", "8765 4321"), Triple(5, "Eve Ong", "+442079460958"))
        override fun onCreate() = true
        /**
         * The contacts URI answers with every entry and has_phone_number 1. Any other URI is
         * treated as the phone query: it returns one row, with the number of the entry whose id is
         * the sole argument, and only when the selection is exactly "contact_id=?".
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
            if (uri == ContactsContract.Contacts.CONTENT_URI)
                MatrixCursor(arrayOf("_id", "display_name", "photo_uri", "has_phone_number")).apply { people.forEach { addRow(arrayOf(it.first, it.second, null, 1)) } }
            else MatrixCursor(arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)).apply {
                people.filter { "contact_id=?" == selection && it.first.toString() == args!![0] }.forEach { addRow(arrayOf(it.third)) }
            }
        /**
         * Nothing writes to this provider; these answers only satisfy the abstract methods.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test fun detailsOpenParticipantsWhoseTickedContactIsAdded() {
        val details = Robolectric.buildActivity(GroupDetailsActivity::class.java).setup().get()
        // The details list must show these four names, with a single text in each row.
        assertEquals(listOf("Alex", "Morgan", "Alex Morgan", "Morgan Alex"), rows(details.findViewById(R.id.contactList)).map { it.single() })
        details.findViewById<View>(R.id.txtAddPrticipants).performClick()
        val started = shadowOf(details).nextStartedActivity
        assertEquals(ParticipantsActivity::class.java.name, started.component!!.className)

        // Registers Contacts under the contacts authority, so queries on ContactsContract URIs
        // reach it.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // A number without "+" takes the network country's dial code.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("sg")
        val participants = Robolectric.buildActivity(ParticipantsActivity::class.java, started).setup().get()
        val list = participants.findViewById<RecyclerView>(R.id.contactList)
        val done = participants.findViewById<TextView>(R.id.txtDone)
        TestSupport.waitFor { list.adapter?.itemCount == 5 }
        // The label shows the ticked count against the total: none ticked out of five contacts.
        assertEquals("Add (0 / 5)", done.text.toString())
        // Only four rows are laid out, although the adapter holds five, so the fifth is checked by
        // searching; Dan Koh's 8765 4321 gains +65 from the network country sg.
        assertEquals(listOf(listOf("Ann Lee", "+65 9123 4567"), listOf("Bob Lee", "+44 20 7946 0958"), listOf("Cara Tan", "+65 8765 4321"), listOf("Dan Koh", "+65 8765 4321")), rows(list))
        participants.findViewById<EditText>(R.id.txtContact).setText("eve")
        // Search ignores case, and the unspaced +442079460958 is shown as +44 2079460958, split
        // after the dial code.
        assertEquals(listOf(listOf("Eve Ong", "+44 2079460958")), rows(list))

        participants.findViewById<EditText>(R.id.txtContact).setText("lee")
        assertEquals(listOf("Ann Lee", "Bob Lee"), rows(list).map { it[0] })
        // Row 1 under the "lee" filter is Bob Lee; once a contact is ticked, the label shows the
        // count alone, as "Add (1)".
        list.getChildAt(1).performClick()
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById<View>(R.id.imgChecked).visibility)
        assertEquals("Add (1)", done.text.toString())
        participants.findViewById<EditText>(R.id.txtContact).setText("koh")
        assertEquals(listOf("Dan Koh"), rows(list).map { it[0] })
        // Dan Koh is ticked under a different filter, and Bob Lee stays ticked, so both numbers
        // are saved.
        list.getChildAt(0).performClick()
        done.performClick()
        // Saved numbers drop the plus and put a hyphen after the dial code: "+44 20 7946 0958"
        // becomes "44-20 7946 0958" and "+65 8765 4321" becomes "65-8765 4321".
        assertEquals("[44-20 7946 0958, 65-8765 4321]", prefs.getString("selectedPhone", null))
        assertTrue(participants.isFinishing)

        // With no network country (no SIM), a number without "+" takes the locale's dial code.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("")
        // The en-rSG qualifier sets a Singapore locale, so the number without a plus again gets
        // +65.
        RuntimeEnvironment.setQualifiers("en-rSG")
        val noSim = Robolectric.buildActivity(ParticipantsActivity::class.java, started).setup().get().findViewById<RecyclerView>(R.id.contactList)
        TestSupport.waitFor { noSim.adapter?.itemCount == 5 }
        assertEquals(listOf("Dan Koh", "+65 8765 4321"), rows(noSim)[3])
    }
}
