package com.norvazo.residentapp.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.norvazo.residentapp.R
import com.kaopiz.kprogresshud.KProgressHUD

import io.reactivex.disposables.Disposable

/**
 * Bundle keys shared by newInstance and onCreate. Both must use the same strings.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [AboutFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
@Suppress("DEPRECATION")
@SuppressLint("ValidFragment")
class AboutFragment() : Fragment() {

    var progressDialog: KProgressHUD? = null
    private lateinit var disposableLogin: Disposable
    private var param1: String? = null
    private var param2: String? = null

    /**
     * arguments is null when the fragment is built with the plain constructor instead of
     * newInstance. In that case both params stay null.
     */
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
        val view = inflater.inflate(R.layout.fragment_about, container, false)

        return view
    }


    /**
     * Storing the params in the arguments Bundle lets them be restored when the system recreates
     * the fragment through its no-arg constructor.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment AboutFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AboutFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

}
