/*
 * The button handler checks the typed code on the device first, and only then does
 * soSignup2APICall put the stored mobile number and country code and the device details into a
 * Sosignup2Request. When status is 1, the returned login fields are committed to USER_DATA before
 * ProfileSetActivity starts; any other status shows the server's message with its error number.
 * The loader shown before the request is dismissed on success, on a server error and on a network
 * failure alike.
 */
package com.norvazo.residentapp.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.norvazo.residentapp.R
import com.norvazo.residentapp.api.RetrofitApiClient
import com.norvazo.residentapp.apiapi.ApiInterface
import com.norvazo.residentapp.model.Sosignup2Request

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Second sign-up step: the code sent by SMS is checked against the one stored by
 * VerifyPhoneNumberActivity and then sent with callSoSignup2, which registers the resident.
 */
class VerifyPhoneOTPActivity : BaseActivity() {

    /**
     * The sign-up request's subscription; each attempt reassigns it.
     */
    private var disposableLogin: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_phone_otp)
        // Shows the number passed by the phone screen, for example "+ 65 81110001".
        findViewById<TextView>(R.id.txtPhoneNumberOtp).setText(intent.getStringExtra("phoneNumber"))
        findViewById<Button>(R.id.btnVerifyOtp).setOnClickListener {
            val otpCode = findViewById<EditText>(R.id.txtOtpCode).text.toString()
            val sharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            // An empty field is reported before any comparison, so it never reaches the request.
            if (otpCode.length == 0) {
                Toast.makeText(applicationContext, "Please Enter OTP", Toast.LENGTH_LONG).show()
            } else if (otpCode != sharedPreferences.getLong("OTP_CODE", 0).toString()) {
                // The stored code is a Long compared as its decimal text, so a stored 1234 accepts
                // only "1234"; a leading zero or spaces fail, and with nothing stored the expected
                // text is "0".
                Toast.makeText(applicationContext, "Invalid OTP", Toast.LENGTH_LONG).show()
            } else {
                soSignup2APICall(otpCode)
            }
        }
    }

    fun soSignup2APICall(otpCode: String) {
        // Offline, there is no request and no loader, and the toast is the only feedback.
        if (!verifyAvailableNetwork()) {
            Toast.makeText(applicationContext, "No Internet Connection", Toast.LENGTH_LONG).show()
            return
        }
        showLoader()
        val sharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        val request = Sosignup2Request()
        request.mobile = sharedPreferences.getString("MOBILE_NO", "").toString()
        // Stored codes carry the "+ " prefix the phone screen writes, as in "+ 65"; removing it
        // sends "65".
        request.country_code = sharedPreferences.getString("COUNTRY_CODE", "").toString().replace("+ ", "")
        request.otp_code = otpCode
        // Sent as verified because the code was matched before this call.
        request.otp_verified = "1"
        // Falls back to an empty id when the secure setting is null.
        request.deviceid = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        request.manufacturer = Build.MANUFACTURER
        request.version = Build.VERSION.RELEASE
        request.platform = "android"
        request.model = Build.MODEL

        disposableLogin = RetrofitApiClient.createService(ApiInterface::class.java).callSoSignup2(request).observeOn(AndroidSchedulers.mainThread()).subscribeOn(
                Schedulers.io()).
        subscribe({ response ->
            val responseData = response.body()
            // A null body also takes the else branch.
            if (responseData?.status == 1) {
                val sosignup2ResponseData = responseData.data
                val editor = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE).edit()
                editor.putInt("RESIDENT_ID", sosignup2ResponseData.RESIDENT_ID)
                editor.putString("SECRETKEY", sosignup2ResponseData.SECRETKEY)
                editor.putInt("DISPLAY_ADS", sosignup2ResponseData.DISPLAY_ADS)
                editor.putString("DISPLAY_URL_PATH", sosignup2ResponseData.DISPLAY_URL_PATH)
                // commit finishes writing before ProfileSetActivity starts, so that screen can
                // read the resident id and key.
                editor.commit()

                startActivity(Intent(this, ProfileSetActivity::class.java))
            } else {
                // The message is the server's text followed by the error number in parentheses,
                // for example "Invalid (12)".
                popupForAPIError(responseData?.message + " (" + responseData?.errorNo + ')')
            }
            // Dismissed after either branch.
            dismissLoader()
        }, {
            // A transport failure only closes the loader; no message is shown.
            dismissLoader()
        })
    }
}
