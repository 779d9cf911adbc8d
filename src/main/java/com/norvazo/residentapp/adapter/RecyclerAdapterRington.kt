/*
 * Lists ringtones by title and shows a tick on each one whose selectedStatus is "1", reporting
 * taps through a callback supplied by the caller. The adapter never changes the selection itself,
 * so the caller must update selectedStatus and refresh the list to move the tick.
 */
package com.norvazo.residentapp.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.norvazo.residentapp.R
import com.norvazo.residentapp.model.RingTonModel

import java.util.ArrayList

class RecyclerAdapterRington (val ringtonList: ArrayList<RingTonModel>, val listener: (RingTonModel) -> Unit) : RecyclerView.Adapter<RecyclerAdapterRington.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, pos: Int): RecyclerAdapterRington.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_row_rington, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerAdapterRington.ViewHolder, position: Int) {
        holder.bindItems(ringtonList[position],position, listener)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindItems(rington: RingTonModel, pos: Int, clickListener: (RingTonModel) -> Unit) {
            val txtrington = itemView.findViewById(R.id.txtRingTonName) as TextView
            val isSelectedRing = itemView.findViewById(R.id.isSelectedRing) as ImageView
            txtrington.text = rington.title
            // The test is a string comparison with "1", so any other value, null included, hides
            // the tick. Both branches are set because recycled rows keep the visibility from their
            // previous item.
            if (rington.selectedStatus == "1"){
                isSelectedRing.visibility = View.VISIBLE
            }else{
                isSelectedRing.visibility = View.GONE
            }
            // Stores the bind-time position on the row; nothing in this adapter reads it.
            itemView.tag = pos
            // The listener is rebound on every bind so that a recycled row reports its current
            // item, not the one it showed before.
            itemView.setOnClickListener{ clickListener(rington) }
        }
    }


    override fun getItemCount(): Int {
        return ringtonList.size
    }


}
