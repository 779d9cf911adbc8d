/*
 * Collects a title, number and suggestion from three text fields and sends them to the server as a
 * support request when the submit button is tapped. onCreateView binds the views and wires the
 * button to putAppSupportAPICall. That method checks the fields, checks the network through the
 * hosting DashboardActivity, reads the resident id and key from the "USER_DATA" preferences, and
 * posts the request on an IO thread. The result is handled on the main thread: the loader is
 * hidden, then the fields are cleared or a message is shown. The subscription is kept in
 * disposableLogin so that onDestroyView can dispose it.
 */
package com.norvazo.residentapp.fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.norvazo.residentapp.R
import com.norvazo.residentapp.activity.DashboardActivity
import com.norvazo.residentapp.api.RetrofitApiClient
import com.norvazo.residentapp.apiapi.ApiInterface
import com.norvazo.residentapp.model.PutAppSupportRequest

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.JvmStatic

/**
 * Argument keys for the Bundle that newInstance builds and onCreate reads back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class SupportFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    /**
     * These are set in onCreateView and stay null until then, so putAppSupportAPICall must only
     * run once the view exists.
     */
    var txtTitle: TextView? = null
    var txtNumber: TextView? = null
    var txtSuggestion: TextView? = null
    /**
     * Holds the pending request so it can be disposed when the view is destroyed.
     */
    private var disposableLogin: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the fragment is created without newInstance, arguments is null and both params stay
        // null.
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
        val rootView = inflater.inflate(R.layout.fragment_support, container, false)
        // Each cast throws if the layout lacks the id or the view has another type.
        val btnSubmit = rootView.findViewById(R.id.btnSubmit) as Button
        txtTitle = rootView.findViewById(R.id.txtTitle) as TextView
        txtNumber = rootView.findViewById(R.id.txtNumber) as TextView
        txtSuggestion = rootView.findViewById(R.id.txtSuggestion) as TextView

        btnSubmit.setOnClickListener {
            putAppSupportAPICall()
        }
        return rootView
    }

    fun putAppSupportAPICall() {
        // The checks run in the order title, number, suggestion, and only the first empty field is
        // reported. Every snackbar is anchored on txtTitle. Text made only of spaces counts as
        // filled, since " " has length 1.
        if(txtTitle!!.text.toString().length <= 0){
            Snackbar.make(txtTitle!!, "Please Enter Title", Snackbar.LENGTH_LONG).show()
        }else if(txtNumber!!.text.toString().length <= 0){
            Snackbar.make(txtTitle!!, "Please Enter Number", Snackbar.LENGTH_LONG).show()
        }else if(txtSuggestion!!.text.toString().length <= 0){
            Snackbar.make(txtTitle!!, "Please Enter Suggestion", Snackbar.LENGTH_LONG).show()
        }else{
            // The host must be a DashboardActivity, or this cast throws. When offline, the method
            // returns before the loader is shown, so nothing has to be dismissed.
            if (!(activity as DashboardActivity).verifyAvailableNetwork()) {
                Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG).show()
                return
            }
            val sharedPreferences = context!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

            (activity as DashboardActivity).showLoader()

            val apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)

            // An unset resident id defaults to 0 and is sent as "0". subscribeOn moves the call
            // onto the IO pool, and observeOn delivers results on the main thread, where views may
            // be touched.
            disposableLogin = apiInterface.callput_app_support(PutAppSupportRequest(
                sharedPreferences.getInt("RESIDENT_ID", 0).toString(), "${sharedPreferences.getString("SECRETKEY", "")}",
                txtTitle!!.text.toString(), txtNumber!!.text.toString(), txtSuggestion!!.text.toString()
            ))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response ->
                        (activity as DashboardActivity).dismissLoader()
                        val responseModel = response?.body()
                        // Success needs both a body and status 1. The fields are cleared only in
                        // this case, so the user's text stays for a retry after any other status.
                        if (responseModel != null && responseModel.status == 1) {
                            Toast.makeText(context!!, "${responseModel.message}", Toast.LENGTH_LONG).show()
                            txtTitle!!.setText("")
                            txtNumber!!.setText("")
                            txtSuggestion!!.setText("")
                        }else{
                            // When the body is null or has no message, the generic text is shown
                            // instead.
                            Toast.makeText(context!!, responseModel?.message ?: "There are some problem, Please try again after some time.", Toast.LENGTH_LONG).show()
                        }
                    },
                    { throwable ->
                        (activity as DashboardActivity).dismissLoader()
                        // The throwable's details are not shown to the user.
                        Toast.makeText(context!!, "There are some problem, Please try again after some time.", Toast.LENGTH_LONG).show()
                    })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing stops the callbacks, which use the activity and the views, from running after
        // the view is gone.
        disposableLogin?.dispose()
    }


    override fun onDetach() {
        super.onDetach()
        listener = null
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
            SupportFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
