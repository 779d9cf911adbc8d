/*
 * Shows a list of address strings in a RecyclerView and marks one row with a check image. Each row
 * binds its text and check state. When a row is tapped, it passes its position to
 * SearchAddressActivity.setDataInList.
 */
package com.norvazo.residentapp.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.norvazo.residentapp.R
import com.norvazo.residentapp.activity.SearchAddressActivity

import io.reactivex.disposables.Disposable

/**
 * selectedAddress is the index of the checked row and is fixed for the adapter's life. A value
 * outside 0 until addressString.size, such as -1, leaves every row unchecked.
 */
class RecyclerAdapterAddress(val addressString: ArrayList<String>, val selectedAddress: Int, val searchAddressActivity: SearchAddressActivity) : RecyclerView.Adapter<RecyclerAdapterAddress.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, pos: Int): RecyclerAdapterAddress.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_row_address, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerAdapterAddress.ViewHolder, position: Int) {
        val address = addressString[position]
        holder.bindItems(address, selectedAddress, searchAddressActivity, position)
    }

    override fun getItemCount(): Int {
        return addressString.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var disposableLogin: Disposable? = null
        /**
         * The row's views are looked up on every bind, and the click target is the whole item view
         * rather than the text or the check image.
         */
        fun bindItems(address: String, selectedAddress: Int, searchAddressActivity: SearchAddressActivity, position: Int) {

            val txtAddress = itemView.findViewById<TextView>(R.id.txtAddress)
            val imgChecked = itemView.findViewById<ImageView>(R.id.imgChecked)

            txtAddress.text = address
            // Rows are recycled, so the check is hidden first and then shown only when position
            // equals selectedAddress. Without this reset, a reused row could keep the check from
            // an earlier address.
            imgChecked.visibility = View.GONE
            if (selectedAddress == position)
                imgChecked.visibility = View.VISIBLE

            // The listener is replaced on each bind, so the captured position always matches the
            // address this row currently shows.
            itemView.setOnClickListener {
                searchAddressActivity.setDataInList(position)
            }
        }


    }
}
