/*
 * Lists a resident's stored addresses, each row showing its tag, a comma-joined address and a
 * delete icon. Tapping the icon opens a Yes/No dialog, and Yes sends a delete request built from
 * the resident id and key in the "USER_DATA" preferences plus the address id. The request runs on
 * an IO thread and its result is handled on the main thread. On status 1 the fragment reloads its
 * list through getResidentAddressAPICall rather than the adapter removing the row. The fragment's
 * activity is cast to DashboardActivity, which supplies the network check and the loader.
 */
package com.norvazo.residentapp.adapter

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.norvazo.residentapp.R
import com.norvazo.residentapp.activity.DashboardActivity
import com.norvazo.residentapp.api.RetrofitApiClient
import com.norvazo.residentapp.apiapi.ApiInterface
import com.norvazo.residentapp.fragment.StoredAddressFragment
import com.norvazo.residentapp.model.Address
import com.norvazo.residentapp.model.ResidentAddressDeleteRequest
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Row count and content are read straight from addressList, so any change to that list shows
 * only after the adapter is notified.
 */
class RecyclerAdapterStoreAddress(val addressList : ArrayList<Address>, val storedAddressFragment: StoredAddressFragment) : RecyclerView.Adapter<RecyclerAdapterStoreAddress.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, pos: Int): RecyclerAdapterStoreAddress.ViewHolder {

        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_row_stored_address, parent, false)
        return ViewHolder(view)
    }
    override fun getItemCount(): Int {
        return addressList.size
    }
    override fun onBindViewHolder(holder: RecyclerAdapterStoreAddress.ViewHolder, position: Int) {
        holder.bindItems(addressList[position], storedAddressFragment)
    }

    class ViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Holds the subscription of this row's most recent delete request; each new request
         * replaces it.
         */
        private var disposableLogin: Disposable? = null
        /**
         * Runs on every bind, so views are looked up and listeners replaced each time, and the
         * listeners capture this address, so a recycled holder acts on the item bound last.
         */
        fun bindItems(address : Address, storedAddressFragment: StoredAddressFragment) {
            val txtTag = itemView.findViewById(R.id.txtTag) as TextView
            val txtAddress = itemView.findViewById(R.id.txtAddress) as TextView
            val imgDelete = itemView.findViewById(R.id.imgDelete) as ImageView

            // The address line below joins seven parts, with absent ones printed as "null"; for
            // example "12, null, Main St, null" becomes "12, Main St, " after both replaces and
            // "12, Main St" after removeSuffix.
            txtTag.text = address.resident_addr_tag

            // Missing address parts come through as "null" and are stripped out
            txtAddress.text = arrayListOf(
              address.resident_unitno,
              address.resident_blockno,
              address.resident_bldg_name,
              address.resident_streetname,
              address.resident_area,
              address.resident_country,
              address.resident_postalcode
            ).joinToString(", ")
                .replace(oldValue = "null, ",newValue = "")
                .replace(oldValue = "null",newValue = "")
                .removeSuffix(", ")

            itemView.setOnClickListener {
                // Add listener here if wanted
            }

            // Deletion only starts from the dialog's Yes button, never from the tap on the icon
            // itself.
            imgDelete.setOnClickListener {

                val dialogBuilder = AlertDialog.Builder(itemView.context, R.style.MyDialogTheme)
                dialogBuilder.setTitle("")
                dialogBuilder.setMessage(
                  Html.fromHtml("Are you sure you want to delete " + address.resident_addr_tag + " address")

                )

                dialogBuilder.setPositiveButton(
                  "Yes",
                  DialogInterface.OnClickListener { dialog, which ->
                      resident_address_deleteAPICall(address.id.toString(),storedAddressFragment)
                  })

                // No has an empty handler; the dialog still closes on its own when a button is
                // pressed.
                dialogBuilder.setNegativeButton(
                  "No"
                ) { dialog, whichButton ->
                }

                val b = dialogBuilder.create()

                b.show()

            }

        }

        private fun resident_address_deleteAPICall(addressID: String,storedAddressFragment: StoredAddressFragment) {

            // Without a network the call returns before the loader is shown, so there is nothing
            // to dismiss.
            if (!(storedAddressFragment.activity as DashboardActivity).verifyAvailableNetwork())
                return

            (storedAddressFragment.activity as DashboardActivity).showLoader()

            val mSharedPreferences = itemView.context
                .getSharedPreferences(
                    "USER_DATA",
                    Context.MODE_PRIVATE
                )

            // Resident id and key fall back to 0 and the getString default when absent, so the
            // request is still built and sent.
            val resident_addressdeleterequest = ResidentAddressDeleteRequest(
                mSharedPreferences.getInt("RESIDENT_ID", 0).toString(),
                mSharedPreferences.getString("SECRETKEY", "").toString(),
                addressID.toString()
            )

            val apiService = RetrofitApiClient.createService(ApiInterface::class.java)
            // subscribeOn moves the network call to the IO scheduler, and observeOn brings both
            // callbacks to the main thread so the loader and Toast touch views there.
            disposableLogin = apiService.callresident_address_delete(resident_addressdeleterequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                    (storedAddressFragment.activity as DashboardActivity).dismissLoader()

                    val data = result.body()
                    // Only status 1 triggers a reload, yet the Toast below shows the server
                    // message for any status, and a null message when the body is null.
                    if (data != null && data.status == 1) {
                        storedAddressFragment.getResidentAddressAPICall()
                    }

                    Toast.makeText(itemView.context, data?.message, Toast.LENGTH_LONG).show()
                }, { error ->

                    (itemView.context as DashboardActivity).dismissLoader()
                    // Any error, network or parsing, ends with the loader dismissed and the same
                    // generic message.
                    Toast.makeText(itemView.context, "There are some problem, Please try again after some time.", Toast.LENGTH_LONG).show()
                })
        }


    }
}
