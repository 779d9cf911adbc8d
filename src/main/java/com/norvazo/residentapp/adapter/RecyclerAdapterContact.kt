/*
 * Lists contacts with a name, formatted phone number, photo and check mark, and toggles each
 * contact's selection when its row is tapped. A tap works directly on the host
 * ContactsListActivity. It adjusts the activity's selectedCount and rewrites the Done label with
 * the new count. It then sets isSelected both on the filtered-list entry at the row position and
 * on the full-list entry at contact.pos. Because of the casts, the row views' context must be a
 * ContactsListActivity.
 */
package com.norvazo.residentapp.adapter

import android.net.Uri
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.norvazo.residentapp.R
import com.norvazo.residentapp.activity.ContactsListActivity
import com.norvazo.residentapp.model.Contact

class RecyclerAdapterContact(val contactArray: ArrayList<Contact>) : RecyclerView.Adapter<RecyclerAdapterContact.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, pos: Int): RecyclerAdapterContact.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_row_contact, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerAdapterContact.ViewHolder, position: Int) {
        val contact = contactArray[position]
        holder.bindItems(contact, position)
    }

    override fun getItemCount(): Int {
        return contactArray.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(contact: Contact, position: Int) {

            val txtContactName = itemView.findViewById<TextView>(R.id.txtContactName)
            val txtContactNumber = itemView.findViewById<TextView>(R.id.txtContactNumber)
            val profileImage = itemView.findViewById<ImageView>(R.id.img_user)
            val imgChecked = itemView.findViewById<ImageView>(R.id.imgChecked)

            txtContactName.text = contact.name
            // For example, country code 91 and number 9876543210 are shown as "+91 9876543210".
            // The plus sign and the space are added here and are not part of the stored fields.
            txtContactNumber.text = "+" + contact.countryCode + " " + contact.phoneNumber
            imgChecked.visibility = View.GONE
            // An empty photo_uri falls back to the default profile drawable. Otherwise, the URI is
            // resolved through the content resolver into a bitmap.
            if (contact.photo_uri.length > 0) {
                val uri = Uri.parse((contact.photo_uri))
                val bitmap = MediaStore.Images.Media.getBitmap(itemView.context.contentResolver, uri)
                profileImage.setImageBitmap(bitmap)
            } else {
                profileImage.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.ic_profile))
            }
            // Both branches set visibility, so a recycled row never keeps the check state of the
            // previous contact it showed.
            if (contact.isSelected) {
                imgChecked.visibility = View.VISIBLE
            } else {
                imgChecked.visibility = View.GONE
            }
            itemView.setOnClickListener {
                // Toggle the selection state
                val selectContact = !contact.isSelected
                if (selectContact) {
                    imgChecked.visibility = View.VISIBLE
                    val contactListActivity = itemView.context as ContactsListActivity
                    // For example, with 2 contacts selected, selecting another makes the count 3,
                    // and deselecting one instead makes it 1. The label below then reads "Done
                    // (3)" or "Done (1)".
                    contactListActivity.selectedCount = contactListActivity.selectedCount + 1
                } else {
                    imgChecked.visibility = View.GONE
                    val contactListActivity = itemView.context as ContactsListActivity
                    contactListActivity.selectedCount = contactListActivity.selectedCount - 1
                }
                // txtDone is found in the activity's layout, not in the row, so every tap
                // refreshes the shared Done label.
                val txtDone = (itemView.context as ContactsListActivity).findViewById<TextView>(R.id.txtDone)
                txtDone.text = "Done (" + (itemView.context as ContactsListActivity).selectedCount + ")"

                (itemView.context as ContactsListActivity).filterdContact[position].isSelected = selectContact
                (itemView.context as ContactsListActivity).contactList[contact.pos].isSelected = selectContact

            }


        }

    }
}
