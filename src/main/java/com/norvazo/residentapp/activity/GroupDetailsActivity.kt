/*
 * Shows a group's contacts as a vertical list and opens ParticipantsActivity from either
 * add-participant control. In onCreate the list is filled with four hard-coded name strings given
 * to RecyclerAdapterContactListGroupDetails. The contactList field of Contact objects is separate
 * from the list the adapter receives, because a local list of strings with the same name shadows
 * it inside onCreate.
 */
package com.norvazo.residentapp.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View

import com.norvazo.residentapp.R
import com.norvazo.residentapp.adapter.RecyclerAdapterContactListGroupDetails
import com.norvazo.residentapp.model.Contact

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_group_details.*

class GroupDetailsActivity : AppCompatActivity() {

    private var recyclerViewContact: RecyclerView? = null
    private lateinit var linearLayoutManager: LinearLayoutManager
    private var disposableLogin: Disposable? = null

    var contactList = ArrayList<Contact>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_details)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        supportActionBar?.setTitle("Group Details")


        // Looked up by id; the non-null assertions below throw if the layout lacks a RecyclerView
        // with this id.
        recyclerViewContact = findViewById<RecyclerView>(R.id.contactList)
        // A LinearLayoutManager with default settings lays rows out vertically, one per contact.
        linearLayoutManager = LinearLayoutManager(this)
        recyclerViewContact!!.layoutManager = linearLayoutManager
        // This local list of strings shadows the contactList field, so adding to it leaves the
        // field untouched.
        var contactList = ArrayList<String>()

        contactList.add("Alex")
        contactList.add("Morgan")
        contactList.add("Alex Morgan")
        contactList.add("Morgan Alex")
        // The adapter receives the four strings in the order added, which is the order the rows
        // appear.
        var contactListDetails = RecyclerAdapterContactListGroupDetails(contactList)

        recyclerViewContact!!.adapter = contactListDetails

        // The text and icon controls both start ParticipantsActivity the same way, with no extras;
        // this activity stays on the back stack underneath.
        txtAddPrticipants.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(this@GroupDetailsActivity, ParticipantsActivity::class.java)
                startActivity(intent)
            }

        })
        imgAddPrticipants.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(this@GroupDetailsActivity, ParticipantsActivity::class.java)
                startActivity(intent)
            }

        })

    }



    // Pressing the Up arrow finishes this screen; other items go to the base handling.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // handle arrow click here
        if (item.itemId == android.R.id.home) {
            finish() // close this activity and return to preview activity (if there is any)
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
