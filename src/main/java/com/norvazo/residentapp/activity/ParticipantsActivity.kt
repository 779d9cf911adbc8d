/*
 * Loads the device's contacts that have phone numbers into a list, filters it as the user types,
 * and saves the selected numbers to shared preferences when Done is tapped. A timer thread starts
 * loadContacts, which asks for READ_CONTACTS if it is missing; onRequestPermissionsResult runs
 * loadContacts again once it is granted. Otherwise getContacts reads the contacts provider and
 * appends one Contact per phone number to both contactList and filterdContact, and reloadList
 * rebuilds the adapter on the UI thread. Each number's dial code comes from libphonenumber, or
 * else from the network or locale country mapped through the DialingCountryCode array.
 */
package com.norvazo.residentapp.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.norvazo.residentapp.R
import com.norvazo.residentapp.adapter.RecyclerAdapterContactAddParticipants
import com.norvazo.residentapp.model.Contact
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil

import io.reactivex.disposables.Disposable

import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class ParticipantsActivity : BaseActivity() {


    private var disposableLogin: Disposable? = null
    private lateinit var linearLayoutManager: LinearLayoutManager
    private var recyclerViewContact: RecyclerView? = null
    /**
     * Shown as the first number of the Done label that reloadList builds.
     */
    var selectedCount = 0
    /**
     * Holds every phone entry read by getContacts; filter and the Done handler both read from it.
     */
    var contactList: ArrayList<Contact> = arrayListOf()
    /**
     * The list the adapter currently shows; filter and reloadList replace it with a deduplicated
     * copy.
     */
    var filterdContact: ArrayList<Contact> = arrayListOf()


    /**
     * Keeps the first occurrence of each item in its original order, using the items' equality,
     * and returns a new list without changing the input; for example [a, b, a, c] becomes [a, b,
     * c].
     */
    fun <T> removeDuplicates(list: ArrayList<T>): ArrayList<T> {
        val uniqueList: ArrayList<T> = ArrayList()
        for (item in list) {
            if (!uniqueList.contains(item)) uniqueList.add(item)
        }
        return uniqueList
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_participants)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Contacts List"

        // loadContacts runs on this timer's background thread about 500 ms after creation, so the
        // loader calls and view changes inside it go through runOnUiThread.
        Timer("ContactGet", false).schedule(object : TimerTask() {
            override fun run() {
                loadContacts()
            }
        }, 500)

        findViewById<TextView>(R.id.txtDone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Reads selections from contactList rather than the filtered list, so selected
                // contacts hidden by the search still count.
                val itemList: MutableList<String> = mutableListOf<String>()
                for (i in contactList) {
                    if (i.isSelected) {
                        itemList.add((i.countryCode + "-" + i.phoneNumber))
                    }
                }
                val editor = getSharedPreferences("USER_DATA", MODE_PRIVATE).edit()
                // Stores the list's toString form, for example "[44-20 7946 0958, 1-5551234]",
                // with each entry written as countryCode-phoneNumber.
                editor.putString("selectedPhone", itemList.toString())
                // commit writes synchronously, so the value is saved before finish closes the
                // screen.
                editor.commit()
                finish()
            }
        })

        recyclerViewContact = findViewById(R.id.contactList)


        linearLayoutManager = LinearLayoutManager(this)
        recyclerViewContact!!.setLayoutManager(linearLayoutManager)


        findViewById<EditText>(R.id.txtContact).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {}
            // Filters again after every edit, including deletions back to an empty field.
            override fun afterTextChanged(editable: Editable) {
                filter(editable.toString())
            }
        })

    }


    private fun filter(text: String) {
        // Empty text first shows the full list, then falls through; every string contains "", so
        // the loop matches every contact and sets the same full list a second time.
        if (text.equals("")) {
            filterdContact = removeDuplicates(contactList)
            val adapter = RecyclerAdapterContactAddParticipants(filterdContact)
            recyclerViewContact!!.setAdapter(adapter)
        }
        val listNew: ArrayList<Contact> = arrayListOf()
        for (s in contactList) {

            // Matches a case-insensitive substring of the name or the formatted number; the
            // else-if keeps a contact that matches both from being added twice.
            if (s.name.lowercase(Locale.getDefault())
                    .contains(text.lowercase(Locale.getDefault()))
            ) {
                listNew.add(s)
            } else if (s.phoneNumber.lowercase(Locale.getDefault())
                    .contains(text.lowercase(Locale.getDefault()))
            ) {
                listNew.add(s)
            }
        }
        filterdContact = removeDuplicates(listNew)
        val adapter = RecyclerAdapterContactAddParticipants(filterdContact)
        recyclerViewContact!!.setAdapter(adapter)
    }

    fun reloadList() {
        // Posted to the UI thread because loadContacts calls this from the timer thread.
        runOnUiThread(object : Runnable {
            override fun run() {
                filterdContact = removeDuplicates(filterdContact)
                val adapter = RecyclerAdapterContactAddParticipants(filterdContact)
                recyclerViewContact!!.setAdapter(adapter)

                val textView = findViewById<TextView>(R.id.txtDone)
                // With 2 selected and 30 entries the label reads "Add (2 / 30)"; the total counts
                // phone entries, so one person with two numbers counts twice.
                textView.text = "Add (" + selectedCount + " / " + contactList.size + ")"
            }
        })
    }

    private fun loadContacts() {
        var builder = StringBuilder()
        // Runtime permission checks only apply from Android M onward; older versions go straight
        // to reading.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this@ParticipantsActivity.checkSelfPermission(
                Manifest.permission.READ_CONTACTS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The result arrives in onRequestPermissionsResult, which calls loadContacts again if
            // the permission was granted.
            this.requestPermissions(
                arrayOf(Manifest.permission.READ_CONTACTS),
                ContactsListActivity.PERMISSIONS_REQUEST_READ_CONTACTS
            )
        } else {
            runOnUiThread(object : Runnable {
                override fun run() {
                    showLoader()
                }
            })
            // The provider queries run on whichever thread called loadContacts, which is the timer
            // thread on the first load.
            builder = getContacts()
            val listContacts = findViewById<TextView>(R.id.listContacts)
            runOnUiThread(object : Runnable {
                override fun run() {
                    listContacts.text = builder.toString()
                }
            })

            reloadList()

            runOnUiThread(object : Runnable {
                override fun run() {
                    dismissLoader()
                }
            })
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // An empty result, as when the request is cancelled, leaves the list unloaded.
        if (requestCode == ContactsListActivity.PERMISSIONS_REQUEST_READ_CONTACTS && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts()
        }
    }

    /**
     * Scans the array in order and returns the dial code of the first entry whose trimmed,
     * lowercased country ISO equals the trimmed, lowercased code, or null if none matches. If an
     * entry were "44,GB", the code "gb" would return "44".
     */
    fun getCountryDialCode(code: String): String? {
        var contryId: String? = null
        var contryDialCode: String? = null
        // Each entry has the form "dialCode,countryIso"
        val arrContryCode =
            this.resources.getStringArray(R.array.DialingCountryCode)
        var i = 0
        while (i < arrContryCode.size) {
            val temp = arrContryCode[i].split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            contryId = temp[1].trim { it <= ' ' }.lowercase(Locale.getDefault())
            if (contryId == code.trim().lowercase(Locale.getDefault())) {
                contryDialCode = temp[0]
                break
            }
            i++
        }


        return contryDialCode

    }

    fun parseCountryCode(phoneNumberStr: String?): String {
        val phoneUtil = PhoneNumberUtil.getInstance()
        return try {
            // With an empty default region, only numbers written in international form with a
            // leading "+" parse; local numbers throw and go to the fallback branch.
            val numberProto = phoneUtil.parse(phoneNumberStr, "")
            // The numeric country calling code as text, for example "44" for "+44 20 7946 0958".
            val countryCode = numberProto.countryCode.toString()
            countryCode

        } catch (e: NumberParseException) {
            System.err.println("NumberParseException was thrown: $e")
            // The locale gives an uppercase code such as "GB"; getCountryDialCode lowercases both
            // sides, so case does not matter.
            val countryId = this.resources.getConfiguration().locale.country
            val telephonyManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
            val telCountryId: String = telephonyManager.networkCountryIso
            // An ISO code missing from DialingCountryCode (none without a SIM or network) falls
            // back to the locale's country, then to no dial code.
            val countryCode = getCountryDialCode(telCountryId) ?: getCountryDialCode(countryId)
            countryCode ?: ""


        }

    }

    /**
     * Queries all contacts, and for each contact flagged as having a phone number, queries that
     * contact's Phone rows. It creates one Contact per number, so a person with two numbers gives
     * two entries. It also returns a "Contact: name, Phone Number: number" text block for the
     * listContacts view.
     */
    private fun getContacts(): StringBuilder {
        val builder = StringBuilder()
        val contentResolver =
            this@ParticipantsActivity.contentResolver
        val cursor =
            contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)
        if (cursor!!.count > 0) {
            // A running index across all phone entries, not across contacts, used as each
            // Contact's first constructor argument.
            var i = 0;
            while (cursor.moveToNext()) {
                val id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                val name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))


                var photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI))
                // HAS_PHONE_NUMBER is read as text and parsed, so a value above zero triggers the
                // per-contact phone query.
                if (cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).toInt() > 0) {
                    // Selects only the phone rows whose CONTACT_ID equals the current contact's
                    // _ID, with the id passed as a bound argument.
                    val phoneCursor =
                        contentResolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                            arrayOf<String>(id),
                            null
                        )
                    if (phoneCursor!!.count > 0) {
                        while (phoneCursor.moveToNext()) {
                            val phoneNo =
                                phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                            // Runs once per number, so different numbers of the same contact can
                            // get different country codes.
                            val countryCode = parseCountryCode(phoneNo)
                            builder.append("Contact: ")
                                .append(name)
                                .append(", Phone Number: ")
                                .append(phoneNo)
                                .append("\n\n")
                            Log.e("Name ===>", phoneNo)
                            // Removes the leading code (after a "+" with or without a space, else
                            // with one) and every "+". With code "44", "+44 20 7946 0958" becomes
                            // "20 7946 0958" and "+442079460958" becomes "2079460958"; with code
                            // "65", "8765 4321" stays "8765 4321".
                            var formatedPhone =
                                phoneNo.replaceFirst(Regex("^\\+$countryCode ?|^$countryCode "), "").replace("+", "")

                            // A contact without a photo gets "" in place of a null URI before the
                            // Contact is built.
                            if (photoUri == null) {
                                photoUri = ""
                            }
                            val contacts = Contact(
                                i,
                                name,
                                formatedPhone,
                                photoUri,
                                countryCode,
                                false
                            )
                            // The entry goes into both lists, so the adapter shows it before any
                            // search is typed.
                            contactList.add(contacts)
                            filterdContact.add(contacts)
                            i++
                        }
                    }
                    // Each per-contact phone cursor is closed before the outer cursor moves to the
                    // next contact.
                    phoneCursor.close()
                }
            }
        }

        cursor.close()
        return builder
    }

    override fun onStop() {
        super.onStop()
        // Only requests a garbage collection from the runtime; it does not force one.
        System.gc()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            // Handles the up arrow enabled in onCreate by closing the screen.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * loadContacts and onRequestPermissionsResult use ContactsListActivity's request code, not
         * this one.
         */
        val PERMISSIONS_REQUEST_READ_CONTACTS = 100
    }
}
