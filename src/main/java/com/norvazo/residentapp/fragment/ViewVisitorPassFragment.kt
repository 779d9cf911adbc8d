/*
 * Shows the resident's visitor passes in a RecyclerView with pull-to-refresh, and deletes a pass
 * on request. onCreateView only binds the views and does not load anything. The list loads when a
 * caller invokes open or the user swipes, and both run getVisitorInformationAPICall. That method
 * reads the resident id and key from the "USER_DATA" preferences and fetches on an IO thread. On
 * the main thread it then either hands the data to RecyclerAdapterViewVisitorPass, which also
 * receives this fragment, or shows an empty-state image. When residentVmsDeleteAPICall succeeds,
 * it calls the fetch again, so the list refreshes after a delete. Both calls store their
 * subscription in the same disposableLogin field.
 */
package com.norvazo.residentapp.fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import com.norvazo.residentapp.R
import com.norvazo.residentapp.activity.DashboardActivity
import com.norvazo.residentapp.adapter.RecyclerAdapterViewVisitorPass
import com.norvazo.residentapp.api.RetrofitApiClient
import com.norvazo.residentapp.apiapi.ApiInterface
import com.norvazo.residentapp.model.GetVisitorInformationRequest
import com.norvazo.residentapp.model.ResidentVmsDeleteRequest

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.JvmStatic

/**
 * Argument keys for the Bundle that newInstance builds and onCreate reads back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ViewVisitorPassFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    /**
     * This is assigned in onCreateView, and reading it earlier throws.
     */
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * These views are set in onCreateView and used with !! by the fetch and its callbacks, so
     * those must run only after the view exists.
     */
    var recyclerViewJobResponse: RecyclerView? = null
    var mSwipeRefreshLayoutJob: SwipeRefreshLayout? = null
    /**
     * Shown instead of the list whenever the fetch does not return status 1.
     */
    var imageNoJob: ImageView? = null
    /**
     * Holds the latest request from either the fetch or the delete. Each new call overwrites it,
     * so onDestroyView disposes only the most recent one.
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
        val rootView = inflater.inflate(R.layout.fragment_view_visitor_pass, container, false)

        recyclerViewJobResponse = rootView.findViewById(R.id.recyclerViewJobResponse) as RecyclerView
        mSwipeRefreshLayoutJob = rootView.findViewById(R.id.swipe_container_job_response) as SwipeRefreshLayout
        imageNoJob = rootView.findViewById(R.id.imageNoJobResponse) as ImageView

        // A linear manager gives a single scrolling column of rows.
        linearLayoutManager = LinearLayoutManager(context)
        recyclerViewJobResponse!!.layoutManager = linearLayoutManager

        // A pull-to-refresh reruns the same fetch. The spinner is turned off when a response or a
        // failure arrives, or when there is no network.
        mSwipeRefreshLayoutJob!!.setOnRefreshListener {
            getVisitorInformationAPICall()
        }

        return rootView
    }

    /**
     * Nothing happens while listener is null, which is its starting value.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    /**
     * This is the entry point for the first load, because onCreateView does not fetch.
     */
    fun open(){
        getVisitorInformationAPICall()
    }

    fun getVisitorInformationAPICall() {
        // When offline, the swipe spinner is stopped and the method returns before the loader is
        // shown, so nothing is left spinning.
        if (!(activity as DashboardActivity).verifyAvailableNetwork()) {
            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG).show()
            mSwipeRefreshLayoutJob!!.isRefreshing = false
            return
        }
        val sharedPreferences = context!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

        (activity as DashboardActivity).showLoader()

        val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)

        // An unset resident id defaults to 0 and is sent as "0". subscribeOn runs the call on the
        // IO pool, and observeOn brings the result back to the main thread for the view updates.
        disposableLogin = apiInterface.callget_visitor_information(GetVisitorInformationRequest(
            sharedPreferences.getInt("RESIDENT_ID", 0).toString()
            ,sharedPreferences.getString("SECRETKEY", "")))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { response ->
                    val responseModel = response?.body()
                    // Each successful fetch builds a new adapter, which replaces the old adapter
                    // and all of its rows.
                    if (responseModel != null && responseModel.status == 1) {
                        val recyclerViewAdapter: RecyclerAdapterViewVisitorPass = RecyclerAdapterViewVisitorPass(responseModel.data, this)
                        recyclerViewJobResponse!!.adapter = recyclerViewAdapter
                        imageNoJob!!.visibility = View.GONE
                        recyclerViewJobResponse!!.visibility = View.VISIBLE
                    }else{
                        // Any other outcome, a null body or a status other than 1, shows the
                        // empty-state image and no message.
                        imageNoJob!!.visibility = View.VISIBLE
                        recyclerViewJobResponse!!.visibility = View.GONE
                    }
                    // The spinner is stopped on both branches, and the same happens in the error
                    // callback.
                    mSwipeRefreshLayoutJob!!.isRefreshing = false
                    (activity as DashboardActivity).dismissLoader()
                },
                { throwable ->
                    mSwipeRefreshLayoutJob!!.isRefreshing = false
                    (activity as DashboardActivity).dismissLoader()
                    (activity as DashboardActivity).popupForAPIError("There are some problem, Please try again after some time.")
                })
    }

    /**
     * On status 1 the list is reloaded. That reload repeats the network check and shows its own
     * loader. On any other status, or a failure, a message is shown and the current rows stay.
     */
    fun residentVmsDeleteAPICall(recid:String) {
        // When offline, the method returns before the loader is shown, and the list is left as it
        // is.
        if (!(activity as DashboardActivity).verifyAvailableNetwork()) {
            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG).show()
            return
        }
        val sharedPreferences = context!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

        (activity as DashboardActivity).showLoader()

        val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)

        // recid is sent unchanged, together with the resident id and the key read from
        // preferences.
        disposableLogin = apiInterface.callresident_vms_delete(ResidentVmsDeleteRequest(
            sharedPreferences.getInt("RESIDENT_ID", 0).toString()
            ,sharedPreferences.getString("SECRETKEY", ""),
            recid.toString()))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { response ->
                    (activity as DashboardActivity).dismissLoader()
                    // The loader is dismissed before the reload. The reload then shows its own
                    // loader, so the two never overlap.
                    val responseModel = response?.body()
                    if (responseModel != null && responseModel.status == 1) {
                        getVisitorInformationAPICall()
                    } else {
                        (activity as DashboardActivity).popupForAPIError(responseModel?.message ?: "There are some problem, Please try again after some time.")
                    }
                },
                { throwable ->
                    (activity as DashboardActivity).dismissLoader()
                    (activity as DashboardActivity).popupForAPIError("There are some problem, Please try again after some time.")
                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing stops the callbacks that use the views and the activity once the view is gone.
        disposableLogin?.dispose()
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    /**
     * newInstance stores both strings as arguments, so they survive re-creation of the fragment
     * and are read back in onCreate.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ViewVisitorPassFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
