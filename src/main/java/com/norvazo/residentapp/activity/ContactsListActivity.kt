/*
 * Lets the user pick phone numbers from the device contacts and saves the picked ones to shared
 * preferences. onCreate schedules loadContacts on a timer thread. loadContacts either asks for the
 * contacts permission or reads every phone row through getContacts, which appends one Contact per
 * number to contactList and filterdContact. reloadList then rebuilds the adapter and the Done
 * label on the UI thread. Typing in the search field rebuilds filterdContact from contactList
 * through filter, and tapping Done stores the selected entries and closes the screen.
 */
package com.norvazo.residentapp.activity

import android.Manifest
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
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
import com.norvazo.residentapp.adapter.RecyclerAdapterContact
import com.norvazo.residentapp.model.Contact
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import io.reactivex.disposables.Disposable
import java.util.Timer
import java.util.TimerTask

class ContactsListActivity : BaseActivity() {

    /**
     * Shown in the Done label by reloadList, e.g. "Done (0 / 12)".
     */
    var selectedCount = 0
    /**
     * Full list filled by getContacts with one entry per phone number, so a contact with two
     * numbers gives two entries.
     */
    var contactList = ArrayList<Contact>()
    /**
     * The list bound to the RecyclerView; getContacts appends to it, and filter and reloadList
     * replace it with a deduplicated copy.
     */
    var filterdContact = ArrayList<Contact>()
    /**
     * Keeps the first occurrence of each element in its original order, using contains, so
     * equality is whatever equals the element type defines; e.g. [a, b, a] gives [a, b]. Each
     * contains scans the new list, so the cost grows with the square of the size.
     */
    fun <T> removeDuplicates(list: ArrayList<T>): ArrayList<T> {
        val newList = ArrayList<T>()
        for (element in list) {
            if (!newList.contains(element)) {
                newList.add(element)
            }
        }
        return newList
    }
    private lateinit var linearLayoutManager: LinearLayoutManager
    private var recyclerViewContact: RecyclerView? = null
    private var disposableLogin: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts_list)

        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("Contacts List")
        // Runs loadContacts on the timer's background thread about 500 ms after creation. The
        // loader calls and view changes inside it are posted back to the UI thread.
        Timer("ContactGet", false).schedule(object : TimerTask() {
            override fun run() {
                loadContacts()
            }
        }, 500)
        // The Done view; reloadList also writes the selection count into its label.
        val txtDone = findViewById<TextView>(R.id.txtDone);

        txtDone.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {

                // Builds one "code-number" entry per selected contact, e.g. "44-2079460000", from
                // the stripped number that getContacts stored.
                val scopeArray = ArrayList<String>()
                for(i in contactList)
                {
                    if(i.isSelected)
                    {
                        scopeArray.add(i.countryCode + "-" + i.phoneNumber)
                    }
                }

                var pref = getSharedPreferences("USER_DATA", MODE_PRIVATE)
                var editor = pref.edit();
                // Stored as the list's toString, so the value reads like "[44-2079460000,
                // 65-87654321]", and "[]" when nothing is selected.
                editor.putString("selectedPhone", scopeArray.toString())
                // commit writes synchronously, so the value is saved before finish closes the
                // screen.
                editor.commit()

                finish()
            }
        })

        recyclerViewContact = findViewById<RecyclerView>(R.id.contactList)

        linearLayoutManager = LinearLayoutManager(this)
        recyclerViewContact!!.setLayoutManager(linearLayoutManager)
        val edittext = findViewById<EditText>(R.id.txtContact)

        edittext.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {
                filter(s.toString());
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

    }

    /**
     * Matches a case-insensitive substring of the name or the phone number; the else-if adds a
     * contact matching both only once. For example, "20" matches number "2079460000".
     */
    private fun filter(text: String) {
        //new array list that will hold the filtered data
        var contactnew: ArrayList<Contact> = ArrayList<Contact>();
        // For empty text this block sets an adapter, and then the loop below still runs. Every
        // string contains "", so all contacts match and the adapter is set again with the same
        // contents.
        if(text == "")
        {
            filterdContact = removeDuplicates(contactList)
            val adapterr = RecyclerAdapterContact(filterdContact)
            recyclerViewContact!!.adapter = adapterr
        }
        //looping through existing elements
        for (i in contactList)
        {
            //if the existing elements contains the search input
            if (i.name.toLowerCase().contains(text.toLowerCase()))
            {
                //adding the element to filtered list
                contactnew.add(i);
            }
            else if (i.phoneNumber.toLowerCase().contains(text.toLowerCase()))
            {
                //adding the element to filtered list
                contactnew.add(i);
            }
        }

        //removing duplicates and showing the filtered list
        filterdContact = removeDuplicates(contactnew)
        val adapter = RecyclerAdapterContact(filterdContact)
        recyclerViewContact!!.adapter = adapter
    }

    /**
     * Called from loadContacts, which can run on the timer thread, so the list and label work is
     * posted to the UI thread.
     */
    fun reloadList() {
        runOnUiThread(object : Runnable {
            override fun run() {
                filterdContact = removeDuplicates(filterdContact)
                val adapter = RecyclerAdapterContact(filterdContact)
                recyclerViewContact!!.adapter = adapter
                val txtDone = findViewById<TextView>(R.id.txtDone);
                txtDone.setText("Done (" + selectedCount + " / " + contactList.size + ")")
            }
        })
    }


    /**
     * The local StringBuilder named contactList shadows the field only in this method; getContacts
     * still appends to the field.
     */
    private fun loadContacts() {
        val contactList = StringBuilder()
        // On API 23 and up without the permission, this requests it and loads nothing.
        // onRequestPermissionsResult calls this method again once the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    arrayOf(Manifest.permission.READ_CONTACTS),
                    PERMISSIONS_REQUEST_READ_CONTACTS)
        } else {
            runOnUiThread(object : Runnable {
                override fun run() {
                    showLoader()
                }
            })
            // getContacts runs on the calling thread, which is the timer thread on the first call,
            // and fills both lists before reloadList reads them.
            contactList.append(getContacts())
            // The summary view shows the "Contact: name, Phone Number: number" text that
            // getContacts builds.
            val txtContact = findViewById<TextView>(R.id.listContacts);
            runOnUiThread(object : Runnable {
                override fun run() {
                    txtContact.setText(contactList.toString())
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

    /**
     * Denial or cancellation leaves both lists empty, and the loader is never shown.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSIONS_REQUEST_READ_CONTACTS -> {
                // the result arrays are empty when the request was cancelled
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadContacts()
                }
                return
            }
        }
    }
    /**
     * Returns the dial code of the first entry whose ISO field matches the code, ignoring case and
     * surrounding whitespace, or null if none match. For example, an entry "44,GB" and the code
     * "gb" give "44".
     */
    fun getCountryDialCode(code: String): String? {
        var contryDialCode: String? = null
        val supportedCountries = resources.getStringArray(R.array.DialingCountryCode)
        for (i in supportedCountries.indices) {
            // each entry holds the dial code and the country ISO code, separated by a comma
            val supportedCountriesList = supportedCountries[i].split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (supportedCountriesList[1].trim({ it <= ' ' }).toLowerCase() == code.trim()
                    .toLowerCase())
            {
                contryDialCode = supportedCountriesList[0]
                break
            }
        }
        return contryDialCode
    }
    /**
     * Parsing with an empty region succeeds only for numbers in international form, so "+44 20
     * 7946 0000" yields "44". A number without a leading "+" throws and takes the fallback below.
     */
    fun parseCountryCode(phoneNumberStr: String?): String {
        var countryCode: String
        val phoneNumberUtil = PhoneNumberUtil.getInstance()
        try {
            val numberProto = phoneNumberUtil.parse(phoneNumberStr, "")
            countryCode = numberProto.countryCode.toString()
        } catch (e: NumberParseException) {
            System.err.println("NumberParseException was thrown: $e")
            val countryIso = resources.configuration.locale.country
            val tMgr = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val userCountry = tMgr.networkCountryIso
            // A network ISO code missing from DialingCountryCode (none without a SIM or network)
            // falls back to the locale's country, then to no dial code.
            countryCode = getCountryDialCode(userCountry) ?: getCountryDialCode(countryIso) ?: ""
        }
        return countryCode
    }

    /**
     * Returns a readable summary of every phone row and, as a side effect, appends a Contact for
     * each number. The counter cont numbers the entries from 0 across all contacts.
     */
    private fun getContacts(): StringBuilder {
        val builder = StringBuilder()
        val resolver: ContentResolver = contentResolver;
        var cur: Cursor? = resolver.query(
                ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null)
        if (cur!!.count > 0)
        {
            var cont = 0
            while (cur.moveToNext()) {
                val id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID))
                val name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                var img_url = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_URI))
                // HAS_PHONE_NUMBER is read as a string and parsed; contacts with no number get no
                // phone query.
                if (cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).toInt() > 0) {
                    // Runs one query per contact, selecting that contact's phone rows by ID
                    // through the bound argument.
                    val pCur = resolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", arrayOf(id), null)
                    if (pCur!!.count > 0)
                    {
                        while (pCur.moveToNext())
                        {
                            val phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                            val countryCode = parseCountryCode(phoneNo)
                            builder.append("Contact: ").append(name).append(", Phone Number: ").append(
                                    phoneNo).append("\n\n")
                            Log.e("Name ===>", phoneNo)

                            // Strips the dial code where it leads the number, with the space after it (which
                            // may be missing after a "+"), then every "+". For example, with code "44",
                            // "+44 20 7946 0000" and "+442079460000" become "20 7946 0000" and "2079460000";
                            // "8765 4321" with code "65" keeps its digits.
                            val rem = phoneNo.replaceFirst(Regex("^\\+$countryCode ?|^$countryCode "), "").replace("+","")

                            // A contact with no photo URI gets an empty string in place of null.
                            var imgUrl = img_url
                            if(img_url == null)
                            {
                                imgUrl = ""
                            }
                            // Every new entry starts unselected, and the Done handler reads the
                            // isSelected flag later.
                            val contact = Contact(cont, name, rem, imgUrl, countryCode, false)
                            contactList.add(contact);
                            filterdContact.add(contact)
                            cont=cont+1
                        }

                    }
                    pCur.close()
                }
            }
        }
        cur?.close()
        return builder
    }

    override fun onStop() {
        super.onStop()
        System.gc()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    /**
     * Holds the request code that ties requestPermissions in loadContacts to
     * onRequestPermissionsResult.
     */
    companion object {

        val PERMISSIONS_REQUEST_READ_CONTACTS = 100
    }
}
