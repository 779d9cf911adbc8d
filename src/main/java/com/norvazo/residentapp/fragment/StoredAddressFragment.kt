/*
 * Lists the resident's stored addresses in a RecyclerView. onCreateView attaches a vertical
 * LinearLayoutManager and then calls getResidentAddressAPICall. That method sends the resident id
 * and secret key from "USER_DATA" in an Rx request that runs on an IO thread and answers on the
 * main thread. On status 1, the returned list replaces addressArrayList and a new adapter is set.
 * Any other outcome only dismisses the loader. The host must be a DashboardActivity, and
 * onDestroyView disposes the pending request.
 */
package com.norvazo.residentapp.fragment

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norvazo.residentapp.R
import com.norvazo.residentapp.activity.DashboardActivity
import com.norvazo.residentapp.adapter.RecyclerAdapterStoreAddress
import com.norvazo.residentapp.api.RetrofitApiClient
import com.norvazo.residentapp.apiapi.ApiInterface
import com.norvazo.residentapp.model.Address
import com.norvazo.residentapp.model.ResidentAddressGetRequest

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Keys under which newInstance stores its parameters.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class StoredAddressFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    var recyclerViewAddress: RecyclerView? = null
    /**
     * Assigned in onCreateView before getResidentAddressAPICall can run.
     */
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Starts empty and is swapped for the server's list on success, not appended to.
     */
    var addressArrayList = ArrayList<Address>()
    /**
     * Kept so onDestroyView can cancel a request that is still running.
     */
    private var disposableLogin: Disposable? = null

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
        var view: View = inflater.inflate(R.layout.fragment_stored_address, container, false)

        // The layout manager must be attached before the adapter, or the RecyclerView has nothing
        // to lay out rows with.
        recyclerViewAddress = view.findViewById(R.id.recyclerViewAddress) as RecyclerView

        linearLayoutManager = LinearLayoutManager(view.context)
        recyclerViewAddress!!.setLayoutManager(linearLayoutManager)

        // Sent again each time the view is rebuilt.
        getResidentAddressAPICall();

        return view
    }

    fun getResidentAddressAPICall(){
        // Offline, this returns silently, with no loader and no message, leaving the list empty.
        if((activity as DashboardActivity).verifyAvailableNetwork() == false){
            return
        }
        (activity as DashboardActivity).showLoader();

        // A missing RESIDENT_ID is sent as "0". toString turns the nullable result of getString
        // into a non-null String for the request.
        val userSharedPref: SharedPreferences = context!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)

        // subscribeOn moves the call onto an IO thread, and observeOn delivers both callbacks on
        // the main thread.
        disposableLogin = apiInterface.callresident_address_get(
            ResidentAddressGetRequest(
                userSharedPref.getInt("RESIDENT_ID", 0).toString(),
                userSharedPref.getString("SECRETKEY", "").toString()
            )
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                (activity as DashboardActivity).dismissLoader();
                // Only a non-null body with status 1 fills the list. Any other status leaves
                // whatever adapter is already set.
                if (response.body() != null && response.body()!!.status == 1) {
                    // The fragment's list now points at the response data, which the new adapter
                    // receives.
                    addressArrayList = response.body()!!.data;
                    // The adapter is given the fragment itself as its second argument.
                    var adapter: RecyclerAdapterStoreAddress = RecyclerAdapterStoreAddress(addressArrayList, this)
                    recyclerViewAddress!!.setAdapter(adapter)
                }
            }, { error ->
                (activity as DashboardActivity).dismissLoader();
            })
            
    }

    /**
     * Cancelling here stops the callback from calling setAdapter on a view that has been
     * destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposableLogin?.dispose()
    }

    /**
     * Does nothing while listener is null.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    /**
     * The parameters go into the arguments Bundle, so onCreate can read them after the fragment is
     * recreated.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            StoredAddressFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
