/*
 * Shows the signed-in resident's visitor pass: photo, name, unique id and a QR image, all fetched
 * from the server when the view is created. onCreateView binds the four views and then calls
 * vpGetVmsQridAPICall, which reads the resident id and secret key from the "USER_DATA" preferences
 * and sends them in one Rx request. The request runs on an IO thread, and its result is delivered
 * on the main thread, where the views are filled in. The host must be a DashboardActivity, because
 * the fragment casts its activity to that type to check the network, show and dismiss the loader,
 * and show error popups. onDestroyView disposes the pending request.
 */
package com.norvazo.residentapp.fragment

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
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
import com.norvazo.residentapp.api.RetrofitApiClient
import com.norvazo.residentapp.apiapi.ApiInterface
import com.norvazo.residentapp.model.VpGetVmsQridRequest
import com.norvazo.residentapp.model.VpGetVmsQridResponseData
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Bundle keys written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class MyVisitorPassFragment : Fragment() {

    /**
     * These stay null when the fragment is built without arguments, because onCreate only reads
     * them inside arguments?.let.
     */
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    /**
     * These are null until onCreateView assigns them, and the success callback dereferences them
     * with !!.
     */
    var imgQrCode: ImageView? = null
    var imgUserPhoto: ImageView? = null
    var txtFullName: TextView? = null
    var txtVmsUnqiueId: TextView? = null
    /**
     * Handle to the in-flight visitor-pass request, kept so onDestroyView can cancel it.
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
        var view = inflater.inflate(R.layout.fragment_my_visitor_pass, container, false)

        // The lookups must come before the API call below, since its callback writes into these
        // fields.
        imgUserPhoto = view.findViewById(R.id.img_user_photo)
        txtFullName = view.findViewById(R.id.txtFullName)
        txtVmsUnqiueId = view.findViewById(R.id.txtVmsUnqiueId)
        imgQrCode = view.findViewById(R.id.imgQrCode)

        // The request is sent again every time the view is recreated, for example when returning
        // from the back stack.
        vpGetVmsQridAPICall()

        return view
    }

    fun vpGetVmsQridAPICall() {
        // The cast throws if the host is not a DashboardActivity. When offline, the method returns
        // before the loader is shown, so nothing is left to dismiss.
        if((activity as DashboardActivity).verifyAvailableNetwork() == false){
            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_LONG).show()
            return
        }
        // Missing keys fall back to resident id 0, which is sent as the string "0", and to an
        // empty secret key.
        var userSharedPref: SharedPreferences = context!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        (activity as DashboardActivity).showLoader()
        val apiInterface: ApiInterface = RetrofitApiClient.createService(ApiInterface::class.java)
        // subscribeOn puts the network call on an IO thread wherever it sits in the chain, and
        // observeOn brings both callbacks back to the main thread so they can touch the views.
        disposableLogin = apiInterface.callvp_get_vms_qrid(
            VpGetVmsQridRequest(
                userSharedPref.getInt("RESIDENT_ID", 0).toString(),
                userSharedPref.getString("SECRETKEY", "")
            )
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response ->
                if (response.body() != null && response.body()!!.status == 1) {
                    // Success needs a non-null body whose status is 1. Otherwise the server
                    // message is shown, and a null body shows the text "null", because Kotlin's
                    // toString on null returns that.
                    var data: VpGetVmsQridResponseData = response.body()!!.data
                    // resident_photo is a relative path appended to a fixed base URL. The
                    // placeholder shows until Glide finishes loading.
                    var userPhotoUrl = "https://www.images.example/" + data.resident_photo
                    Glide.with(context!!).load(userPhotoUrl).apply(RequestOptions.placeholderOf(R.drawable.ic_placeholder))
                        .into(imgUserPhoto!!)
                    txtFullName!!.text = data.resident_name
                    txtVmsUnqiueId!!.text = data.resident_unqiue_id
                    // The id-card path is also relative and is resolved against the same base URL
                    // before Picasso loads it into the QR view.
                    var qrcode = "https://www.images.example/" + data.resident_id_card_path
                    Picasso.get().load(qrcode).placeholder(R.drawable.ic_placeholder).into(
                        imgQrCode
                    )
                } else {
                                        (activity as DashboardActivity).popupForAPIError(response.body()?.message.toString())
                }
                (activity as DashboardActivity).dismissLoader()
            }, { error ->
                (activity as DashboardActivity).dismissLoader()
                (activity as DashboardActivity).popupForAPIError("There are some problem, Please try again after some time.")
            })
    }

    /**
     * Disposing here stops a late response from writing into views that no longer exist.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposableLogin?.dispose()
    }
    /**
     * Does nothing while no listener is set.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    /**
     * The values go into the arguments Bundle, which the framework keeps when it recreates the
     * fragment, so onCreate can still read them.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            MyVisitorPassFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
