/*
 * Collects a resident group's name, role and address from a form, plus a picture picked through
 * the base class's picture dialog, and sends them as one multipart upload. The text and icon
 * create controls both call resident_group_putAPICall. That method checks the fields in order and
 * stops at the first empty one. It then builds text/plain parts and a photo part from the bitmap
 * shown in img_group, and subscribes to the upload, keeping the subscription in disposableLogin.
 * On status 1 a dialog offers an OK that closes the screen; other outcomes show error popups from
 * the base class.
 */
package com.norvazo.residentapp.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.Html
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.norvazo.residentapp.R
import com.norvazo.residentapp.api.RetrofitApiClient
import com.norvazo.residentapp.apiapi.ApiInterface

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_group_create.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class GroupCreateActivity : BaseActivity() {
    /**
     * Holds the subscription of the latest create request so onDestroy can dispose it; each new
     * submit overwrites the previous reference.
     */
    private var disposableLogin: Disposable? = null

    /**
     * Role labels in spinner order; the submitted role is looked up by the spinner's selected
     * position, so this list and the spinner's items must stay in the same order.
     */
    var roleArray = ArrayList<String>()
    /**
     * Becomes true once photoGet has received a picture; it starts false for each new instance of
     * the screen.
     */
    var isUploadImage = false

    /**
     * Wires the picture and create controls, fills roleArray with five roles and binds it to
     * spinnerRole through spinner_layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_create)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        supportActionBar?.setTitle("Group Create")

        img_group.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                showPictureDialogBase()
            }

        })

        txtCreateGroup.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                resident_group_putAPICall()
            }

        })


        imgCreateGroup.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                resident_group_putAPICall()
            }

        })
        // The order of these calls fixes the spinner positions: position 0 is "Managing Agent" and
        // position 4 is "Premises Resident".
        roleArray.add("Managing Agent")
        roleArray.add("Security Manager")
        roleArray.add("Council Members")
        roleArray.add("Staff")
        roleArray.add("Premises Resident")


        var dataAdapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, roleArray)
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        spinnerRole?.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        })

        // This adapter replaces any earlier one, so it is the one the spinner displays.
        spinnerRole.adapter = ArrayAdapter<String>(this, R.layout.spinner_layout, roleArray)
    }

    /**
     * Base-class callback after a picture is picked or taken; the bitmap shown here is what
     * resident_group_putAPICall later writes to a file and uploads.
     */
    override fun photoGet(bitmap: Bitmap, path: File) {
        super.photoGet(bitmap, path)

        img_group.setImageBitmap(bitmap)
        isUploadImage = true
    }




    /**
     * Checks the form, builds the multipart request and posts it; it returns without sending
     * anything when there is no network or a required field is empty.
     */
    fun resident_group_putAPICall() {

        if (!verifyAvailableNetwork()) {
            //No internet
            Toast.makeText(applicationContext, "No Internet Connection", Toast.LENGTH_LONG).show()
            return
        }

        // Read later for the secret key and resident id that go with every request.
        val sharedperferences = getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        // Checks run top to bottom and only the first empty field is reported; with group name and
        // unit number both empty, only "Please Enter Group Name" appears.
        if (txtGroupName.text.toString().length < 1) {
            Toast.makeText(this, "Please Enter Group Name", Toast.LENGTH_LONG).show()
            return
        }
        if (txtUnitNumberGroup.text.toString().length == 0) {
            Toast.makeText(this, "Please Enter Unit Number", Toast.LENGTH_LONG).show()
            return
        }
        if (txtBlockNumberGroup.text.toString().length == 0) {
            Toast.makeText(this, "Please Enter Block Number", Toast.LENGTH_LONG).show()
            return
        }
        if (txtBuildingGroup.text.toString().length == 0) {
            Toast.makeText(this, "Please Enter Building Name", Toast.LENGTH_LONG).show()
            return
        }
        if (txtStreetNameGroup.text.toString().length == 0) {
            Toast.makeText(this, "Please Enter Street Name", Toast.LENGTH_LONG).show()
            return
        }
        if (txtAreaGroup.text.toString().length == 0) {
            Toast.makeText(this, "Please Enter Area Name", Toast.LENGTH_LONG).show()
            return
        }
        if (txtCountryGroup.text.toString().length == 0) {
            Toast.makeText(this, "Please Enter Country Name", Toast.LENGTH_LONG).show()
            return
        }
        if (txtPostalCodeGroup.text.toString().length == 0) {
            Toast.makeText(this, "Please Enter Postal Code", Toast.LENGTH_LONG).show()
            return
        }

        // Falls back to 0 when no resident id is stored, and that 0 is then sent as the text "0".
        val ResidentId = sharedperferences.getInt("RESIDENT_ID", 0)

         // Each entry becomes a named text/plain part; the map key is the form field name the
         // server receives.
         var body = HashMap<String, RequestBody>()

        var secretkey = RequestBody.create(
            MediaType.parse("text/plain")
            , sharedperferences.getString("SECRETKEY", ""))
        body.put("secretkey",secretkey)

        var residentid = RequestBody.create(
            MediaType.parse("text/plain")
            , ResidentId.toString())
        body.put("residentid",residentid)

        var  resident_group_name = RequestBody.create(
            MediaType.parse("text/plain")
            , txtGroupName.text.toString())
        body.put("resident_group_name",resident_group_name)

        // The selected position indexes roleArray directly; for example, position 2 sends "Council
        // Members".
        var resident_group_role = RequestBody.create(
            MediaType.parse("text/plain")
            , roleArray.get(spinnerRole.selectedItemPosition))
        body.put("resident_group_role",resident_group_role)

        // The tag is always the fixed text "My Tag", never user input.
        var resident_tag = RequestBody.create(
            MediaType.parse("text/plain")
            , "My Tag")
        body.put("resident_tag",resident_tag)

        var resident_unit_no = RequestBody.create(
            MediaType.parse("text/plain")
            , txtUnitNumberGroup.text.toString())
        body.put("resident_unit_no",resident_unit_no)

        var resident_block_no = RequestBody.create(
            MediaType.parse("text/plain")
            , txtBlockNumberGroup.text.toString())
        body.put("resident_block_no",resident_block_no)

        var resident_building = RequestBody.create(
            MediaType.parse("text/plain")
            , txtBuildingGroup.text.toString())
        body.put("resident_building",resident_building)

        var resident_street_name = RequestBody.create(
            MediaType.parse("text/plain")
            , txtStreetNameGroup.text.toString())
        body.put("resident_street_name",resident_street_name)

        var resident_area = RequestBody.create(
            MediaType.parse("text/plain")
            , txtAreaGroup.text.toString())
        body.put("resident_area",resident_area)

        var resident_country = RequestBody.create(
            MediaType.parse("text/plain")
            , txtCountryGroup.text.toString())
        body.put("resident_country",resident_country)

        var resident_postal_code = RequestBody.create(
            MediaType.parse("text/plain")
            , txtPostalCodeGroup.text.toString())
        body.put("resident_postal_code",resident_postal_code)


        // The picture currently shown in the group image is written to a file and uploaded
        var uploadBitmap = (img_group.getDrawable() as BitmapDrawable).getBitmap()
        // bitmapToFileBase writes the bitmap to disk, and its path is wrapped in a File for the
        // photo part.
        var fileUpload = File(bitmapToFileBase(uploadBitmap).path)

        // Shown before the request is sent; both subscribe callbacks dismiss it.
        showLoader()


        var filePart = MultipartBody.Part.createFormData(
            "photo", "alex.png", RequestBody.create(MediaType.parse("image/*")
                , fileUpload)
        )


        val apiService = RetrofitApiClient.createService(ApiInterface::class.java)
        // The network call runs on the IO scheduler and the result is delivered on the main
        // thread, so the dialogs and loader calls in the callbacks are allowed there. On an error,
        // the loader is dismissed and a retry message is shown. onDestroy disposes the request.
        disposableLogin = apiService.callResident_group_put(filePart,body)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { response ->
                    val data = response.body()
                    // A null body, which Retrofit gives for a non-success HTTP response, gets the
                    // support-contact popup instead of a status check.
                    if (data != null) {
                        // Status 1 means success and 0 a server-reported failure with its own
                        // message; any other value gets a generic retry message.
                        if (data.status == 1) {



                            showAlertForLocation("${data.message}")

                        } else if (data.status == 0) {
                            popupForAPIError("${data.message}")
                        } else {
                            popupForAPIError("There are some problem, Please try again after some time.")
                        }

                    } else {
                        popupForAPIError("There is some technical issue, kindly contact support at 55500000.")
                    }
                    // Runs after whichever popup was chosen above, so the loader closes on every
                    // success-callback path.
                    dismissLoader()
                },
                { throwable ->
                    dismissLoader()
                    popupForAPIError("There are some problem, Please try again after some time.")
                }
            )
    }

    override fun onDestroy() {
        super.onDestroy()
        disposableLogin?.dispose()
    }



    /**
     * Builds the success dialog from location_alert_dialog. The relabelled settings button closes
     * the dialog and finishes the activity, returning to the previous screen. The other button
     * only closes the dialog and leaves the form open.
     */
    fun showAlertForLocation(message : String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(
            this@GroupCreateActivity, R.style.MyDialogTheme
        )
        builder.setTitle("")
        val dialogView = LayoutInflater.from(this@GroupCreateActivity).inflate(R.layout.location_alert_dialog, null)
        val imgNotificationImage = dialogView.findViewById(R.id.imgNotificationImage) as ImageView
        val lblNotificationText= dialogView.findViewById(R.id.lblNotificationText) as TextView
        val locationAlertDialogSetting = dialogView.findViewById(R.id.locationAlertDialogSetting) as Button
        val locationAlertDialogOk = dialogView.findViewById(R.id.locationAlertDialogOk) as Button


        // Relabelled to OK; this is the button that finishes the activity.
        locationAlertDialogSetting.text="OK"
        imgNotificationImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_vp_pass_issue_header))
        // Html.fromHtml renders tags in the server message, so markup in data.message shows as
        // formatting, not literal text.
        lblNotificationText.text= Html.fromHtml(message)

        builder.setView(dialogView)
        val alertDialog: AlertDialog = builder.create()
        locationAlertDialogSetting.setOnClickListener {
            alertDialog.dismiss()
            finish()
        }

        locationAlertDialogOk.setOnClickListener {
            alertDialog.dismiss()

        }
        alertDialog.show()

    }

    /**
     * Any menu item other than the Up arrow falls through to the base handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // handle arrow click here
        if (item.itemId == android.R.id.home) {
            finish() // close this activity and return to preview activity (if there is any)
            return true
        }

        return super.onOptionsItemSelected(item)
    }


}
