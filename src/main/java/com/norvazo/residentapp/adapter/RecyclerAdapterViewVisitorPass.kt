/*
 * Shows visitor passes as rows with name, mobile, purpose, company, pass number, issue time, a
 * photo loaded by Picasso and a status label mapped from vms_status. A delete icon appears on
 * every row except those with status 2. Its confirmation dialog hands the pass id to the
 * fragment's residentVmsDeleteAPICall on Yes, so the request itself and any later list refresh are
 * handled by the fragment, not the adapter.
 */
package com.norvazo.residentapp.adapter

import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.norvazo.residentapp.R
import com.norvazo.residentapp.fragment.ViewVisitorPassFragment
import com.norvazo.residentapp.model.GetVisitorInformationResponseData
import com.squareup.picasso.Picasso

/**
 * Rows are bound by position straight from visitorInformationArray, so changes to that list show
 * only after the adapter is notified.
 */
class RecyclerAdapterViewVisitorPass(val visitorInformationArray : ArrayList<GetVisitorInformationResponseData>, val viewVisitorPassFragment: ViewVisitorPassFragment) :
    RecyclerView.Adapter<RecyclerAdapterViewVisitorPass.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_row_view_visitor_pass, parent, false)
        return ViewHolder(view)
    }
    override fun getItemCount(): Int {
        return visitorInformationArray.size
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItems(visitorInformationArray[position],viewVisitorPassFragment)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Runs on every bind and replaces the click listener, so the captured visitorInformation
         * is always the item now shown in the row.
         */
        fun bindItems(visitorInformation: GetVisitorInformationResponseData,viewVisitorPassFragment: ViewVisitorPassFragment) {
            val txtName = itemView.findViewById(R.id.txtName) as TextView
            val txtMobile = itemView.findViewById(R.id.txtMobile) as TextView
            val imgUser = itemView.findViewById(R.id.imgUser) as ImageView
            val txtVisitorTypeValue = itemView.findViewById(R.id.txtVisitorTypeValue) as TextView
            val txtPassNumber = itemView.findViewById(R.id.txtPassNumber) as TextView
            val txtCmopanyName = itemView.findViewById(R.id.txtCmopanyName) as TextView
            val txtStatus = itemView.findViewById(R.id.txtStatus) as TextView
            val txtIssueAt = itemView.findViewById(R.id.txtIssueAt) as TextView
            val imgDelete = itemView.findViewById(R.id.imgDelete) as ImageView

            txtName.text = visitorInformation.vms_name
            txtMobile.text = visitorInformation.vms_mobile_number
            txtVisitorTypeValue.text = visitorInformation.vms_purpose
            txtCmopanyName.text = visitorInformation.vms_company_name
            txtPassNumber.text = "Pass: "+visitorInformation.pass_id

            // Codes 0 to 3 each get a label; any other value sets no text, so the TextView keeps
            // whatever it last held, which on a recycled row is the previous item's label.
            if(visitorInformation.vms_status == 0){
                txtStatus.text = "On The Way"
            }
            else if(visitorInformation.vms_status == 1){
                txtStatus.text = "Security Checked"
            }
            else if(visitorInformation.vms_status == 2){
                txtStatus.text = "InSide Premisses"
            }
            else if(visitorInformation.vms_status == 3){
                txtStatus.text = "Left Premisses"
            }
            txtIssueAt.text = visitorInformation.created_at

            // The photo address is a fixed base with vms_trans_photo appended as is.
            val url = "https://www.visitor-photos.example/"+visitorInformation.vms_trans_photo

            // The placeholder shows until the image loads; Picasso replaces an earlier load into
            // the same ImageView when the row is recycled.
            Picasso.get()
                .load(url)
                .placeholder(R.drawable.ic_placeholder)
                .into(imgUser)

            // Visitors already inside the premises cannot be deleted
            if(visitorInformation.vms_status == 2){
                // Both branches set visibility because rows are reused; setting only GONE would
                // leave the icon hidden on later rows bound to this holder.
                imgDelete.visibility = View.GONE
            }
            else{
                imgDelete.visibility = View.VISIBLE
            }

            imgDelete.setOnClickListener {

                val dialogBuilder =
                    AlertDialog.Builder(itemView.context, R.style.MyDialogTheme)
                dialogBuilder.setTitle("")
                dialogBuilder.setMessage(
                    Html.fromHtml("Are you sure you want to delete " )
                )
                // Yes passes the pass id as a string; No only closes the dialog.
                dialogBuilder.setPositiveButton(
                    "Yes"
                ) { dialog, whichButton ->

                    viewVisitorPassFragment.residentVmsDeleteAPICall(visitorInformation.id.toString())
                }

                dialogBuilder.setNegativeButton(
                    "No"
                ) { dialog, whichButton ->
                }

                val b = dialogBuilder.create()
                b.show()
            }

        }
    }
}
