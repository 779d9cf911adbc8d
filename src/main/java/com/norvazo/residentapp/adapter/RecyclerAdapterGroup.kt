/*
 * Shows the resident's groups in a RecyclerView, one row per GroupData entry, and lets the user
 * open a details screen or delete a group. The adapter hands each item, together with the owning
 * GroupListFragment, to ViewHolder.bindItems, which fills the row's text, loads the photo with
 * Glide and wires both click handlers. A delete is confirmed in a dialog, then posted with the
 * resident id and key read from the "USER_DATA" preferences. On a status of 1 the fragment is
 * asked to reload its list, so the list is refreshed by the fragment rather than edited here. The
 * fragment's activity is cast to DashboardActivity for the network check and the loader.
 */
package com.norvazo.residentapp.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.norvazo.residentapp.R
import com.norvazo.residentapp.activity.DashboardActivity
import com.norvazo.residentapp.activity.GroupDetailsActivity
import com.norvazo.residentapp.api.RetrofitApiClient
import com.norvazo.residentapp.apiapi.ApiInterface
import com.norvazo.residentapp.fragment.GroupListFragment
import com.norvazo.residentapp.model.GroupData
import com.norvazo.residentapp.model.ResidentGroupDeleteRequest

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

/**
 * The list is held by reference, and the count and binding read it live, so whoever changes its
 * contents must notify the adapter.
 */
class RecyclerAdapterGroup (val groupDataArray: ArrayList<GroupData>, val groupListFragment: GroupListFragment) : RecyclerView.Adapter<RecyclerAdapterGroup.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, pos: Int): RecyclerAdapterGroup.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_item_row_group, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerAdapterGroup.ViewHolder, position: Int) {
        // The fragment is passed down so that a row's delete can trigger a reload of the whole
        // list.
        holder.bindItems(groupDataArray[position], position,  groupListFragment)
    }

    override fun getItemCount(): Int {
        return groupDataArray.size
    }

    class  ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        /**
         * Holds the subscription of the latest delete call, and each new delete replaces it.
         */
        private var disposableLogin: Disposable? = null
        fun bindItems(groupData: GroupData, position: Int, groupListFragment: GroupListFragment) {
            val photo = itemView.findViewById(R.id.imgGroup) as ImageView
            val txtgroupName = itemView.findViewById(R.id.txtGroup) as TextView
            val txtGroupDetails = itemView.findViewById(R.id.txtGroupDetails) as TextView
            val txtAddress = itemView.findViewById(R.id.txtAddress) as TextView
            val imgDelete = itemView.findViewById(R.id.imgDelete) as ImageView
            txtgroupName.text = groupData.resident_group_name
            txtGroupDetails.text = groupData.resident_group_role
            // Joins seven address parts with ", ", and Kotlin string concatenation prints a null
            // part as "null".
            txtAddress.text = groupData.resident_unitno + ", " + groupData.resident_blockno+ ", "+ groupData.resident_bldg_name+ ", " +groupData.resident_streetname+ ", " + groupData.resident_area + ", " + groupData.resident_country +", "+ groupData.resident_postalcode
            // The stored photo path is appended to a fixed base URL, and the placeholder drawable
            // shows while the image loads.
            val urlProfile = "http://www.residents.example/"+ groupData.resident_group_photo
            Glide.with(itemView.context)
                    .load(urlProfile)
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_placeholder))
                    .into(photo)
            // Only the dialog's "Yes" button starts the API call, while "No" just closes the
            // dialog.
            imgDelete.setOnClickListener {
                val builder = AlertDialog.Builder(itemView.context, R.style.MyDialogTheme)
                builder.setTitle("")
                // The message goes through Html.fromHtml, so any markup in the group name is
                // rendered rather than shown literally.
                builder.setMessage(Html.fromHtml("Are you sure you want to delete " + groupData.resident_group_name + " Group"))
                builder.setPositiveButton("Yes") { dialog, which ->
                    resident_group_deleteAPICall(groupData.id.toString(),groupListFragment)
                }

                builder.setNegativeButton("No") { dialog, which ->
                }
                val dialog = builder.create()
                dialog.show()
            }

            // A tap anywhere on the row opens GroupDetailsActivity with an intent that carries no
            // extras.
            itemView.setOnClickListener {
                val intent = Intent(itemView.context, GroupDetailsActivity::class.java)
                itemView.context.startActivity(intent)
            }
        }

        /**
         * Returns without any message when verifyAvailableNetwork fails, and otherwise shows the
         * loader before sending the request. Missing preference values fall back to 0 for the
         * resident id and to the default for the key.
         */
        internal fun resident_group_deleteAPICall(recid: String?, groupListFragment: GroupListFragment) {
            if (!(groupListFragment.activity as DashboardActivity).verifyAvailableNetwork()) {
                return
            }
            (groupListFragment.activity as DashboardActivity).showLoader()
            val preferences = itemView.context.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            disposableLogin = RetrofitApiClient.createService(ApiInterface::class.java).callresident_group_delete(ResidentGroupDeleteRequest(residentid = preferences.getInt("RESIDENT_ID", 0).toString(), secretkey = preferences.getString("SECRETKEY", "").toString(), recid = recid.toString()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe ({response ->
                        (groupListFragment.activity as DashboardActivity).dismissLoader()
                        // If the body is null, no reload happens and the toast is given a null
                        // message via data?.message.
                        val data = response.body()
                        if (data != null) {
                            // Only status 1 reloads the list, and any other status just shows the
                            // server's message.
                            if (data.status == 1) {
                                groupListFragment.getResidentGroupListAPICall()
                            }
                        }
                        Toast.makeText(itemView.context, data?.message, Toast.LENGTH_LONG).show()
                    }, {
                        (itemView.context as DashboardActivity).dismissLoader()
                        // On a network or parse error the loader is dismissed and a generic retry
                        // message is shown.
                        Toast.makeText(itemView.context, "There are some problem, Please try again after some time.", Toast.LENGTH_LONG).show()
                    })
        }

    }
}
