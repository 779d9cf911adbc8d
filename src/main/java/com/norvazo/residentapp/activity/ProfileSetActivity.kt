/*
 * Lets a resident set a display name and profile photo, upload both in one multipart request, and
 * record the server's reply in the USER_DATA preferences before opening the dashboard. Tapping the
 * photo opens the base class's picture dialog; photoGet shows the chosen bitmap and sets
 * isUploadImage. The next button checks the network, the name and that flag in turn before
 * building the request. The request runs through RxJava, and its Disposable is kept so onDestroy
 * can cancel it.
 */
package com.norvazo.residentapp.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.norvazo.residentapp.R
import com.norvazo.residentapp.api.RetrofitApiClient
import com.norvazo.residentapp.apiapi.ApiInterface
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.jackandphantom.circularimageview.CircleImage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.HashMap
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ProfileSetActivity : BaseActivity() {
    private var disposableLogin: Disposable? = null
    /**
     * Starts false and becomes true only in photoGet, so the upload stays blocked until a photo
     * has been placed in the view.
     */
    var isUploadImage = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_set)
        // Firebase is set up here so that onTokenRefresh can read the instance token when the
        // request is built.
        FirebaseApp.initializeApp(this)
        val btnNextProfile = findViewById<Button>(R.id.btnNextProfile)
        btnNextProfile.setOnClickListener { profile_photo_with_nameAPICall() }
        val imgUserPhoto = findViewById<CircleImage>(R.id.imgUserPhoto)
        imgUserPhoto.setOnClickListener { showPictureDialogBase() }
    }

    /**
     * Besides showing the bitmap, this sets the flag that the submit path checks before it reads
     * the image back from the view.
     */
    public override fun photoGet(bitmap: Bitmap, path: File) {
        super.photoGet(bitmap, path)
        val imgUserPhoto = findViewById<CircleImage>(R.id.imgUserPhoto)
        imgUserPhoto.setImageBitmap(bitmap)
        isUploadImage = true
    }

    fun profile_photo_with_nameAPICall() {
        if (!verifyAvailableNetwork()) {
            Toast.makeText(applicationContext, "No Internet Connection", Toast.LENGTH_LONG).show()
        } else {
            val userData = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
            val txtFullName = findViewById<EditText>(R.id.txtFullName)
            // Only an empty field is rejected, so a name of a single space (length 1) passes.
            if (txtFullName.text.toString().length < 1) {
                Toast.makeText(this, "Please Enter Name", Toast.LENGTH_LONG).show()
            } else if (!isUploadImage) {
                Toast.makeText(this, "Please Upload Your Photo", Toast.LENGTH_LONG).show()
            } else {
                val map = HashMap<String, RequestBody>()
                // Absent preferences fall back to an empty secret key and a resident id of 0,
                // which is sent as the text "0".
                val secretkey = RequestBody.create(MediaType.parse("text/plain"), userData.getString("SECRETKEY", "")!!)
                val name = RequestBody.create(MediaType.parse("text/plain"), txtFullName.text.toString())
                val residentid = RequestBody.create(MediaType.parse("text/plain"), userData.getInt("RESIDENT_ID", 0).toString())
                val fcm_token = RequestBody.create(MediaType.parse("text/plain"), onTokenRefresh())
                map["secretkey"] = secretkey
                map["name"] = name
                map["residentid"] = residentid
                map["fcm_token"] = fcm_token
                val imgUserPhoto = findViewById<CircleImage>(R.id.imgUserPhoto)
                // The cast relies on isUploadImage: the flag is set only after photoGet put a
                // bitmap into this view.
                val d = imgUserPhoto.drawable as BitmapDrawable
                val bitmap = d.bitmap
                // The image is taken from the view and written to a new file through the base
                // class, not taken from the path passed to photoGet.
                val imageFile = bitmapToFileBase(bitmap).path
                val file = File(imageFile)
                showLoader()
                val fileBody = RequestBody.create(MediaType.parse("image/*"), file)
                // The form field is "photo" and the file name is always "user.png", whatever
                // format the file has.
                val filePart = MultipartBody.Part.createFormData("photo", "user.png", fileBody)
                val api = RetrofitApiClient.createService(ApiInterface::class.java)
                // subscribeOn applies to the request wherever it sits in the chain, so the call
                // runs on the io scheduler and results arrive on the main thread. Each tap
                // replaces the stored Disposable, which onDestroy disposes.
                disposableLogin = api.callProfilePhotoWithName(filePart, map)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        val res = it.body()
                        if (res != null) {
                            // Status 1 is success, 0 shows the server's own message, and any other
                            // value shows a generic error.
                            if (res.status == 1) {
                                val profilePhotoWithNameResponseData =
                                    res.data
                                val image = profilePhotoWithNameResponseData.image
                                val name1 = profilePhotoWithNameResponseData.name
                                val WALLET_BALANCE =
                                    profilePhotoWithNameResponseData.WALLET_BALANCE
                                val editor = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE).edit()
                                // The server returns a relative image path, which is stored as a
                                // full address on the app's host.
                                editor.putString("image", "http://www.residentapp.example/$image")
                                editor.putString("name", name1)
                                // Together these values mark the user as logged in and set
                                // defaults for vibration and ringtone.
                                editor.putInt("isLogin", 1)
                                editor.putString("isVibrate", "0")
                                editor.putString("WALLET_BALANCE", WALLET_BALANCE.toString())
                                editor.putString("RingTon", profilePhotoWithNameResponseData.toneplay)
                                editor.apply()
                                val i = Intent(this@ProfileSetActivity, DashboardActivity::class.java)
                                startActivity(i)
                            } else if (res.status == 0) {
                                popupForAPIError(res.message.toString())
                            } else {
                                popupForAPIError("There are some problem, Please try again after some time.")
                            }
                        } else {
                            // This branch runs when the response has no body, whatever its status
                            // code.
                            popupForAPIError("There is some technical issue, kindly contact support at 55501234.")
                        }
                        // dismissLoader runs after every branch that has a body, including the
                        // error popups, and the error callback below does the same.
                        dismissLoader()
                    }, {
                        dismissLoader()
                        popupForAPIError("There are some problem, Please try again after some time.")
                    })
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a request that is still pending from calling back into an activity that
        // has been destroyed.
        disposableLogin?.dispose()
    }

    fun onTokenRefresh(): String {
        // Before the first token has been generated it is null, and an empty one is sent.
        val refreshedToken = FirebaseInstanceId.getInstance().token ?: ""
        Log.d("Refreshed token", "Refreshed token: $refreshedToken")
        return refreshedToken
    }
}
