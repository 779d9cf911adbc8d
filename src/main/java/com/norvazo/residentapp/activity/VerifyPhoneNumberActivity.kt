/*
 * Collects a phone number with a dialing code, registers it with the server, then sends the user
 * to OTP entry or profile setup. On the first resume it loads a country list into a spinner, and
 * picking a country writes that country's dialing code, prefixed with "+ ", into the code field.
 * Tapping Next with a non-empty number opens a confirmation dialog, and its Ok button runs the
 * signup call. Signup status 1 stores the OTP data in the USER_DATA preferences and opens the OTP
 * screen, while status 2 runs the login call, which stores resident and display settings and opens
 * profile setup. All three network calls share one Disposable field, which is disposed in
 * onDestroy.
 */
package com.norvazo.residentapp.activity

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.text.HtmlCompat
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast

import com.norvazo.residentapp.R
import com.norvazo.residentapp.api.RetrofitApiClient
import com.norvazo.residentapp.apiapi.ApiInterface
import com.norvazo.residentapp.model.GetCountryListResponseData
import com.norvazo.residentapp.model.VerifyOtpRequest

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class VerifyPhoneNumberActivity : BaseActivity() {

    /**
     * Guards the country list load: 0 means not yet requested and 1 means a request was started;
     * onResume calls the loader only while it is 0.
     */
    var apiCallStart = 0
    /**
     * Holds the subscription of whichever request started last; each new call overwrites it, so
     * onDestroy disposes only the latest one.
     */
    private var disposableLogin: Disposable? = null
    /**
     * Replaced by the server's list on a successful load; spinner positions index into it, so it
     * must keep the same order as the names shown.
     */
    var countryArrayList = ArrayList<GetCountryListResponseData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_phone_number)
        findViewById<Button>(R.id.btnNextVerifyPhoneNumberActivity).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val txtPhoneNumber = findViewById<EditText>(R.id.txtPhoneNumberVerifyPhoneNumberActivity)
                // Only emptiness is checked, so any non-empty text, including spaces, reaches the
                // dialog.
                if(txtPhoneNumber!!.text.toString().length == 0){
                    Toast.makeText(applicationContext, "Enter Valid Phone Number", Toast.LENGTH_LONG).show()
                } else {
                    openConfirmationDialog()
                }
            }
        })
        // Permissions are requested on every creation, before any network call has started.
        makeRequest()
    }

    override fun onResume() {
        super.onResume()
        val sharedPreferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        // A stored OTP code means the number was already submitted, so go straight to OTP entry
        if(sharedPreferences.getLong("OTP_CODE", 0).toString() != "0"){
            val phoneNo = sharedPreferences.getString("MOBILE_NO", "")
            val countryCode = sharedPreferences.getString("COUNTRY_CODE", "")

            val intent = Intent(this, VerifyPhoneOTPActivity::class.java)
            // Builds the same "code number" label that the signup success path passes, from stored
            // values; for example, "+ 91" and "5550100" give "+ 91 5550100".
            intent.putExtra("phoneNumber",countryCode + " " + phoneNo)
            startActivity(intent)
        }
        else if(apiCallStart == 0) {
            // Set before the call so that repeated resumes do not start a second load.
            apiCallStart = 1
            getCountryListAPICall()
        }
    }

    private val INTERNET_REQUEST_CODE = 100
    private fun makeRequest() {
        ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                INTERNET_REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {

            INTERNET_REQUEST_CODE -> {
                val grantResult = grantResults.getOrNull(0)
            }
            else -> {
            }
        }
    }

    private fun openConfirmationDialog(){
        val builder = AlertDialog.Builder(this, R.style.MyDialogTheme)
        builder.setTitle("We will be verifying the phone number :")
        val txtCountryCode = findViewById<EditText>(R.id.txtCountryCodeVerifyPhoneNumberActivity)
        val txtPhoneNumber = findViewById<EditText>(R.id.txtPhoneNumberVerifyPhoneNumberActivity)
        // The HTML shows the code and number in bold between line breaks, for example "+ 91
        // 5550100", followed by the question.
        builder.setMessage(HtmlCompat.fromHtml("<br/> <b>" + txtCountryCode.text.toString() + " " + txtPhoneNumber!!.text + " </b>  <br/><br/> Is this OK, or you would like to edit the number?", HtmlCompat.FROM_HTML_MODE_LEGACY))
        // Edit has an empty handler; tapping an AlertDialog button closes the dialog and leaves
        // the fields ready for correction.
        builder.setNeutralButton("Edit") { dialogInterface: DialogInterface, which: Int ->
        }
        builder.setPositiveButton("Ok") { dialogInterface: DialogInterface, which: Int ->
            dialogInterface.dismiss()
            // Signup starts only after the user confirms the number.
            soSignup1APICall()
        }

        val dialog: AlertDialog = builder.create()
        dialog.show()
    }

    private fun getCountryListAPICall(){
        // With no network, it returns without showing a message.
        if (!verifyAvailableNetwork()){
            return
        }
        showLoader()
        // The request runs on the IO scheduler, and results are delivered on the main thread, so
        // both handlers can touch views.
        disposableLogin = RetrofitApiClient.createService(ApiInterface::class.java).callGetCountryList("").observeOn(AndroidSchedulers.mainThread()).subscribeOn(
                Schedulers.io()).
        subscribe({ response->
            dismissLoader()
            val geCountryListResponse = response.body()
            // A null body or any status other than 1 leaves the spinner unchanged and shows no
            // message.
            if(geCountryListResponse != null && geCountryListResponse.status == 1){
                countryArrayList = geCountryListResponse.data
                var countryNameList = ArrayList<String>()
                // Names are copied by index, so spinner position n maps to countryArrayList[n]; an
                // empty list gives the range 0..-1, which runs no iterations.
                for (i in 0..(countryArrayList.size - 1)){
                    countryNameList.add(geCountryListResponse.data[i].country_name)
                }
                // The also block attaches the selection listener to the spinner; the adapter it
                // configures is not the one set on the spinner below.
                var countryAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, countryNameList).also {
                    it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    val spinnerCountryName = findViewById<Spinner>(R.id.spinnerCountryNameVerifyPhoneNumberActivity)
                    spinnerCountryName?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                        override fun onItemSelected(adapterView: AdapterView<*>?, p1: View?, pos: Int, p3: Long) {
                            var countryData = countryArrayList[pos]
                            val txtCountryCode = findViewById<EditText>(R.id.txtCountryCodeVerifyPhoneNumberActivity)
                            // A country_code of 91 makes the field "+ 91"; the signup and login
                            // calls remove this "+ " before sending.
                            txtCountryCode!!.setText("+ " + countryData.country_code)
                        }

                        override fun onNothingSelected(p0: AdapterView<*>?) {

                        }
                    }
                }

                val spinnerCountryName = findViewById<Spinner>(R.id.spinnerCountryNameVerifyPhoneNumberActivity)
                // Setting the adapter makes the spinner select position 0, which fires
                // onItemSelected and fills in the first country's code.
                spinnerCountryName.setAdapter(
                        ArrayAdapter(
                                this,
                                R.layout.spinner_layout,
                                countryNameList
                        )
                )
            }
        }, {
            dismissLoader()
            // Lets the next onResume ask again.
            apiCallStart = 0
            popupForAPIError("There are some problem, Please try again after some time.")
        })
    }

    fun soSignup1APICall(){
        if (!verifyAvailableNetwork()){
            Toast.makeText(applicationContext, "No Internet Connection", Toast.LENGTH_LONG).show()
            return
        }
        showLoader()
        var apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)
        var txtCountryCode = findViewById<EditText>(R.id.txtCountryCodeVerifyPhoneNumberActivity)
        // Removes the "+ " added by the spinner listener, so "+ 91" is sent as "91".
        var countryCode = txtCountryCode.text.toString().replace("+ ", "")
        var txtPhoneNumber = findViewById<EditText>(R.id.txtPhoneNumberVerifyPhoneNumberActivity)
        var phone = txtPhoneNumber.text.toString().replace("+ ", "")

        disposableLogin = apiInterface.callSoSignup1(VerifyOtpRequest(countryCode, phone)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(
                Schedulers.io()).
        subscribe({ response->
            val responseData = response.body()
            val raw = response.body()
            print(raw)
            // status stays null when the body is null, and a null status falls to the else branch.
            val status = responseData?.status

            when {
                // Status 1 means an OTP was issued; status 2 sends the same number through the
                // login call instead.
                status == 1 -> {
                    var verifyOtpResponseData = responseData?.data
                    val mobileNo = verifyOtpResponseData!!.MOBILE_NO
                    val otpCode = verifyOtpResponseData.OTP_CODE
                    val smsStatus = verifyOtpResponseData.SMS_STATUS

                    // commit writes synchronously, so the OTP_CODE check in onResume sees the new
                    // value when the user comes back to this screen.
                    var editor = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE).edit()
                    editor.putString("MOBILE_NO",mobileNo)
                    editor.putLong("OTP_CODE",otpCode)
                    editor.putString("SMS_STATUS",smsStatus)
                    var txtCountryCode = findViewById<EditText>(R.id.txtCountryCodeVerifyPhoneNumberActivity)
                    // The code is stored with its "+ " prefix, which matches the label that
                    // onResume rebuilds for the OTP screen.
                    editor.putString("COUNTRY_CODE",txtCountryCode!!.text.toString())
                    editor.commit()

                    var intent = Intent(this, VerifyPhoneOTPActivity::class.java)
                    val txtCountryCodeForIntent = findViewById<EditText>(R.id.txtCountryCodeVerifyPhoneNumberActivity)
                    val txtPhoneNumber = findViewById<EditText>(R.id.txtPhoneNumberVerifyPhoneNumberActivity)
                    intent.putExtra("phoneNumber", txtCountryCodeForIntent!!.text.toString() + " " + txtPhoneNumber!!.text)
                    startActivity(intent)
                }
                status == 2 -> {
                    sologinAPICall()
                }
                else -> {
                    // Combines the server message and error number; for example, "Invalid number"
                    // and 12 give "Invalid number (12)".
                    popupForAPIError(responseData?.message + " (" + responseData?.errorNo + ')')
                }
            }
            // The loader is closed after whichever branch ran, including the status 2 branch,
            // which has just started the login request.
            dismissLoader()
        }, {
            dismissLoader()
            popupForAPIError("There are some problem, Please try again after some time.")
        })
    }

    fun sologinAPICall(){
        if (!verifyAvailableNetwork()){
            Toast.makeText(applicationContext, "No Internet Connection", Toast.LENGTH_LONG).show()
            return
        }
        showLoader()
        val txtCountryCode = findViewById<EditText>(R.id.txtCountryCodeVerifyPhoneNumberActivity)
        val countryCode = txtCountryCode!!.text.toString().replace("+ ", "")

        var apiInterface = RetrofitApiClient.createService(ApiInterface::class.java)
        val txtPhoneNumber = findViewById<EditText>(R.id.txtPhoneNumberVerifyPhoneNumberActivity)
        // Unlike the signup call, the phone text is sent as typed, with no "+ " removed.
        val phNumber = txtPhoneNumber.text.toString()

        disposableLogin = apiInterface.callSoLogin(VerifyOtpRequest(countryCode, phNumber)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(
                Schedulers.io()).
        subscribe({ response->
            val responseData = response.body()

            val status = responseData?.status
            when{
                status == 1 -> {
                    val sosignup2ResponseData = responseData?.data
                    val residentId = sosignup2ResponseData!!.RESIDENT_ID
                    val secretKey = sosignup2ResponseData.SECRETKEY

                    val displayAds = sosignup2ResponseData.DISPLAY_ADS
                    val displayPathURL = sosignup2ResponseData.DISPLAY_URL_PATH

                    // These values are saved synchronously before ProfileSetActivity starts.
                    var editor = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE).edit()

                    editor.putInt("RESIDENT_ID",residentId)
                    editor.putString("SECRETKEY", secretKey)

                    editor.putInt("DISPLAY_ADS", displayAds)
                    editor.putString("DISPLAY_URL_PATH", displayPathURL)
                    editor.commit()

                    var intent = Intent(this,ProfileSetActivity::class.java)
                    startActivity(intent)
                }
                else -> {
                    // Any status other than 1 shows the server's message and error number in the
                    // same format as the signup error.
                    popupForAPIError(responseData?.message + " (" + responseData?.errorNo + ')')
                }
            }
            dismissLoader()
        }, {
            dismissLoader()
            popupForAPIError("There are some problem, Please try again after some time.")
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the last-started request so its callbacks do not run against this destroyed
        // activity's views.
        disposableLogin?.dispose()
    }
}
