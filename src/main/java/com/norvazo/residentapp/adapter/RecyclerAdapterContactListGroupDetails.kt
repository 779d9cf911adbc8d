/*
 * Displays a list of strings, one per row inflated from the group details layout, with each string
 * written unchanged into the row's name text. There is no selection state and no coupling to a
 * host activity. getItemCount follows the list size, so an empty list shows no rows.
 */
package com.norvazo.residentapp.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norvazo.residentapp.R

import java.util.ArrayList

class RecyclerAdapterContactListGroupDetails(val contactArray: ArrayList<String>) : RecyclerView.Adapter<RecyclerAdapterContactListGroupDetails.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, pos: Int): RecyclerAdapterContactListGroupDetails.ViewHolder {
        val viewItem = LayoutInflater.from(parent.context).inflate(
                R.layout.recyclerview_item_row_contact_group_details,
                parent, false)
        return ViewHolder(viewItem)
    }

    override fun onBindViewHolder(holder: RecyclerAdapterContactListGroupDetails.ViewHolder, position: Int) {
        // The position is passed on to bindItems, but the row text depends only on the string at
        // that index.
        holder.bindItems(contactArray[position], position)
    }

    override fun getItemCount(): Int {
        return contactArray.size
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun bindItems(contact: String, position: Int) {
            val txtName = itemView.findViewById(
                    R.id.txtContactName) as TextView
            txtName.text = contact
            itemView.setOnClickListener({

            })
        }
    }
}
