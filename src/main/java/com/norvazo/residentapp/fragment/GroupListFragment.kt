/*
 * Shows the resident's groups in a RecyclerView and opens GroupCreateActivity for a new group. The
 * list is fetched from the group endpoint on every onResume, so it also refreshes after returning
 * from creating a group. onPause disposes the request still in flight and closes its loader. A
 * blocking spinner covers the screen while the request runs, and the response decides whether the
 * list or the empty-state layout is shown. The fragment must be hosted by DashboardActivity,
 * because the fetch casts the activity to check the network.
 */
package com.norvazo.residentapp.fragment

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.norvazo.residentapp.R
import com.norvazo.residentapp.activity.DashboardActivity
import com.norvazo.residentapp.activity.GroupCreateActivity
import com.norvazo.residentapp.adapter.RecyclerAdapterGroup
import com.norvazo.residentapp.api.RetrofitApiClient
import com.norvazo.residentapp.apiapi.ApiInterface
import com.norvazo.residentapp.model.GroupData
import com.norvazo.residentapp.model.ResidentGroupGetRequest
import com.kaopiz.kprogresshud.KProgressHUD

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlin.jvm.JvmStatic

/**
 * Bundle keys used by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [GroupListFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class GroupListFragment : Fragment() {

    /**
     * Blocking spinner for the current request. It is replaced on each fetch, and both result
     * paths dismiss it.
     */
    var progressDialog: KProgressHUD? = null
    /**
     * Only the latest request is kept here, so onPause can dispose it.
     */
    private var disposableLogin: Disposable? = null
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    var recyclerViewGroup: RecyclerView? = null
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Holds the last successfully loaded groups. It survives failed or non-1 replies, so the
     * empty-state check then reflects the previous load.
     */
    var groupArrayList: ArrayList<GroupData> = ArrayList()
    var noDataFound: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_group_list, container, false)

        val txtNewGroup: TextView = view.findViewById(R.id.txtNewGroup)
        recyclerViewGroup = view.findViewById(R.id.groupList)
        noDataFound= view.findViewById(R.id.noDataFound)
        linearLayoutManager = LinearLayoutManager(view.context)
        // The layout manager is set once here. Each fetch only swaps the adapter.
        recyclerViewGroup!!.layoutManager = linearLayoutManager

        // No result is read back from GroupCreateActivity. The reload in onResume picks up a new
        // group.
        txtNewGroup.setOnClickListener {
            val intent = Intent(context, GroupCreateActivity::class.java)
            startActivity(intent)
        }

        return view
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return to the screen, not only on first creation.
        getResidentGroupListAPICall()
    }

    /**
     * Leaving the screen drops the request in flight and its loader; onResume loads again.
     */
    override fun onPause() {
        super.onPause()
        disposableLogin?.dispose()
        progressDialog?.dismiss()
    }

    /**
     * If the host reports no network, the method returns before showing the spinner, so nothing is
     * left to dismiss.
     */
    fun getResidentGroupListAPICall() {
        if (!(activity as DashboardActivity).verifyAvailableNetwork())
            return
        // Not cancellable, so the user cannot touch the list until a response or error dismisses
        // it.
        progressDialog = KProgressHUD.create(context)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show()

        val sharedPreference: SharedPreferences =
            context!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

        // Credentials come from the USER_DATA preferences. A missing id is sent as "0" and a
        // missing key as an empty string.
        var request = ResidentGroupGetRequest(
            sharedPreference.getInt("RESIDENT_ID", 0).toString(),
            sharedPreference.getString("SECRETKEY", "").toString()
        )

        // subscribeOn(io) runs the HTTP call off the main thread. observeOn(mainThread) brings the
        // result back there so the views can be touched.
        disposableLogin = RetrofitApiClient.createService(ApiInterface::class.java)
            .callresident_group_get(request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                progressDialog!!.dismiss()

                response.body()?.let { responseResult ->
                    if (responseResult.status == 1) {
                        // A status 1 reply replaces the list and binds a new adapter. Any other
                        // status, or a missing body, leaves the old list and adapter in place.
                        groupArrayList = responseResult.data
                        var recyclerAdapterGroup =
                            RecyclerAdapterGroup(groupArrayList, this@GroupListFragment)
                        recyclerViewGroup!!.adapter = recyclerAdapterGroup
                    }
                }
                // Runs for every response, successful or not. For example, a reply with an empty
                // data list shows noDataFound and hides the RecyclerView.
                if (groupArrayList.size <= 0) {
                    noDataFound!!.visibility = View.VISIBLE
                    recyclerViewGroup!!.visibility = View.GONE
                } else {
                    noDataFound!!.visibility = View.GONE
                    recyclerViewGroup!!.visibility = View.VISIBLE
                }
            }, { error ->
                progressDialog!!.dismiss()
            })


    }

    /**
     * Forwards to listener only when one is set. Otherwise the call does nothing.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    /**
     * Callback for interaction events from this fragment.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment GroupListFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            GroupListFragment().apply {
                // Arguments are set before the fragment is attached, so onCreate can read them
                // back from the same keys.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
