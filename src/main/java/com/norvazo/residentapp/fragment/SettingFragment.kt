/*
 * Shows the settings screen: the stored user name, email and photo, and two options that open the
 * notification-settings and help activities. Everything comes from the "USER_DATA" preferences and
 * is read once, in onCreateView. The screen makes no network call and holds no subscription, so no
 * cleanup is needed when the view is destroyed. The two click listeners only start activities from
 * the fragment's context.
 */
package com.norvazo.residentapp.fragment

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.norvazo.residentapp.R
import com.norvazo.residentapp.activity.HelpActivity
import com.norvazo.residentapp.activity.NotificationSettingActivity

/**
 * Bundle keys shared by newInstance and onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class SettingFragment : Fragment() {

    /**
     * Null unless the fragment was created through newInstance with arguments.
     */
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        var v: View = inflater.inflate(R.layout.fragment_setting, container, false)

        // These are local variables, so the views are only reachable during this call and from the
        // listeners below.
        var txtSettingOption1: TextView = v.findViewById(R.id.txtSettingOption1)
        var txtSettingOption2: TextView = v.findViewById(R.id.txtSettingOption2)
        var imgUserPhoto: ImageView = v.findViewById(R.id.img_user_photo)
        var txtSettingUserName: TextView = v.findViewById(R.id.txtSettingUserName)
        var txtSettingEmailID: TextView = v.findViewById(R.id.txtSettingEmailID)

        // This reads the same USER_DATA file as the other fragments.
        var userSharedPref: SharedPreferences = context!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

        // A missing key shows an empty field rather than failing.
        txtSettingUserName.setText(userSharedPref.getString("name", ""))
        txtSettingEmailID.setText(userSharedPref.getString("email", ""))

        // The stored value is passed to Glide unchanged, with no base URL added, unlike the
        // visitor-pass screen.
        var url: String? = userSharedPref.getString("image", "")

        // The placeholder stays in place until the image has loaded.
        Glide.with(context!!).load(url).apply(RequestOptions.placeholderOf(R.drawable.ic_placeholder)).into(imgUserPhoto)

        // Each tap starts a new NotificationSettingActivity.
        txtSettingOption1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(context, NotificationSettingActivity::class.java)
                context!!.startActivity(intent)
            }
        })

        // Each tap starts a new HelpActivity.
        txtSettingOption2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(context, HelpActivity::class.java)
                context!!.startActivity(intent)
            }
        })

        return v
    }

    /**
     * Does nothing unless a listener has been assigned.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    /**
     * Stores both parameters in the arguments Bundle, where onCreate reads them back.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            SettingFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
