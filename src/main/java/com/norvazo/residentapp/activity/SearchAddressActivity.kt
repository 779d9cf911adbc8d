/*
 * The shared state is addressList: each search replaces it, and showList and setDataInList both
 * index into it, so a row's position must match its position in addressList.
 */
package com.norvazo.residentapp.activity

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.EditText

import com.norvazo.residentapp.R
import com.norvazo.residentapp.adapter.RecyclerAdapterAddress

/**
 * Looks the typed text up with the device's Geocoder and lists the address lines found. Picking
 * one stores its parts in USER_DATA, where IssueVisitorPassFragment.onResume reads them.
 */
class SearchAddressActivity : BaseActivity() {

    /**
     * Replaced, not added to, on each search; it is empty when the Geocoder returns null.
     */
    var addressList = ArrayList<Address>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_address)
        findViewById<RecyclerView>(R.id.recyclerViewAddress).layoutManager = LinearLayoutManager(this)
        val txtSearchAddress = findViewById<EditText>(R.id.txtSearchAddress)
        // Any editor action, whatever its key, runs the search, with at most 10 matches; returning
        // true consumes the action.
        txtSearchAddress.setOnEditorActionListener { _, _, _ ->
            addressList = ArrayList(Geocoder(this).getFromLocationName(txtSearchAddress.text.toString(), 10) ?: emptyList())
            // -1 means no row is marked as selected.
            showList(-1)
            true
        }
    }

    fun showList(selected: Int) {
        // Each row shows the first address line, or the feature name when that line is missing, in
        // the same order as addressList.
        val addressString = ArrayList(addressList.map { it.getAddressLine(0) ?: it.featureName })
        // A new adapter is set each time so that the selected index is drawn again.
        findViewById<RecyclerView>(R.id.recyclerViewAddress).adapter = RecyclerAdapterAddress(addressString, selected, this)
    }

    fun setDataInList(position: Int) {
        // The picked row is drawn as marked before its parts are stored.
        showList(position)
        val address = addressList[position]
        val editor = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE).edit()
        editor.putString("UnitNumber", address.premises)
        editor.putString("BlockNumber", address.subThoroughfare)
        editor.putString("Building", address.featureName)
        editor.putString("StreetName", address.thoroughfare)
        editor.putString("Area", address.locality)
        editor.putString("Country", address.countryName)
        editor.putString("PostalCode", address.postalCode)
        // commit writes synchronously, so the values are in place before finish returns to the
        // screen that reads them on resume; any part the Geocoder lacked is stored as null.
        editor.commit()
        finish()
    }
}
