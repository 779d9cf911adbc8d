/*
 * Shows Contact entries as rows with a name, a formatted phone number, a photo or default icon,
 * and a check mark, and toggles selection when a row is tapped. The host context must be a
 * ParticipantsActivity, because the click handler casts to it. On each tap the handler changes the
 * activity's selectedCount, rewrites its txtDone label, and stores the new flag in both its
 * filterdContact and contactList lists.
 */
package com.norvazo.residentapp.adapter

import android.graphics.Bitmap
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
import com.norvazo.residentapp.activity.ParticipantsActivity
import com.norvazo.residentapp.model.Contact

import java.util.ArrayList

class RecyclerAdapterContactAddParticipants(val contactArray: ArrayList<Contact>) : RecyclerView.Adapter<RecyclerAdapterContactAddParticipants.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, pos: Int): RecyclerAdapterContactAddParticipants.ViewHolder {
        val viewItem = LayoutInflater.from(parent.context).inflate(
                R.layout.recyclerview_item_row_contact,
                parent, false)
        return ViewHolder(viewItem)
    }

    override fun onBindViewHolder(holder: RecyclerAdapterContactAddParticipants.ViewHolder, position: Int) {
        holder.bindItems(contactArray[position], position)
    }

    override fun getItemCount(): Int {
        return contactArray.size
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        fun bindItems(contact: Contact, position: Int) {
            val txtName = itemView.findViewById(
                    R.id.txtContactName) as TextView
            val txtNumber = itemView.findViewById(
                    R.id.txtContactNumber) as TextView
            val imgView = itemView.findViewById(R.id.img_user) as ImageView
            val imgChecked = itemView.findViewById(R.id.imgChecked) as ImageView
            txtName.text = contact.name
            // The country code gets a "+" and a space before the number: countryCode "44" with
            // phoneNumber "7700" shows "+44 7700".
            txtNumber.text = "+"+contact.countryCode+" "+contact.phoneNumber
            imgChecked.setVisibility(View.GONE)
            // An empty photo_uri means the default ic_profile icon is used; otherwise the image is
            // read through the content resolver while the row is being bound.
            if (contact.photo_uri.length>0){
                val selectedImageUri = Uri.parse(contact.photo_uri)
                var bitmap: Bitmap = MediaStore.Images.Media.getBitmap(itemView.context.getContentResolver(), selectedImageUri)
                imgView.setImageBitmap(bitmap)
            }else{
                imgView.setImageDrawable(ContextCompat.getDrawable(itemView.context,
                        R.drawable.ic_profile))

            }
            // Visibility is set from the stored flag on every bind because a recycled row keeps
            // the check-mark state of the row it last showed.
            if (contact.isSelected) {
                imgChecked.setVisibility(View.VISIBLE)
            } else {
                imgChecked.setVisibility(View.GONE)
            }

            itemView.setOnClickListener({
                // The new state is the opposite of contact.isSelected at click time; selecting
                // adds one to selectedCount and deselecting takes one away, so a count of 3 gives
                // the label "Add (3)".
                val taggingState = (!contact.isSelected)

                if (taggingState) {
                    imgChecked.setVisibility(View.VISIBLE)
                    (itemView.context as ParticipantsActivity).selectedCount++
                } else {
                    imgChecked.setVisibility(View.GONE)
                    (itemView.context as ParticipantsActivity).selectedCount--
                }
                var txtDone = (itemView.context as ParticipantsActivity).findViewById(R.id.txtDone) as TextView
                txtDone.text = "Add ("+(itemView.context as ParticipantsActivity).selectedCount+")"
                (itemView.context as ParticipantsActivity).filterdContact.get(position).isSelected = taggingState
                (itemView.context as ParticipantsActivity).contactList.get(contact.pos).isSelected = taggingState
            })
        }
    }
}
