/*
 * Shared base for the app's activities: it shows pushed-notification popups, error and no-network
 * dialogs and a progress spinner, and it drives photo picking. Broadcasts with the
 * NotificationFromFireBase action reach a local receiver, which is registered in onResume and
 * unregistered in onPause, so the popup appears only while the activity is in the foreground. For
 * photos, showPictureDialogBase starts the gallery or camera for a result. onActivityResult then
 * decodes the bitmap, writes a private copy and a public copy, and passes the bitmap and the
 * private file to photoGet, which subclasses override.
 */
package com.norvazo.residentapp.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.norvazo.residentapp.R
import com.kaopiz.kprogresshud.KProgressHUD
import com.squareup.picasso.Picasso

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Calendar
import java.util.UUID

/**
 * Open so that screens can extend it and override photoGet. A subclass that does not override
 * onCreate gets activity_base as its content view.
 */
open class BaseActivity : AppCompatActivity() {
    companion object {
        /**
         * Directory name that saveImageBase appends to the external storage root.
         */
        private var IMAGE_DIRECTORYBase = "/demonuts"
    }

    /**
     * lateinit, so reading it before the first photo result throws
     * UninitializedPropertyAccessException. It holds whatever saveImageBase returns.
     */
    private lateinit var path: String
    /**
     * Private copy of the most recent photo, written by bitmapToFileBase; it stays null until a
     * gallery or camera result arrives.
     */
    private var profileImageFile: File? = null
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * gallery result from a camera result.
     */
    private val GALLERY = 1
    private val CAMERA = 2
    /**
     * dismissLoader closes only the HUD referenced here, and each showLoader call replaces the
     * reference, so call the two in pairs.
     */
    var progressDialog: KProgressHUD? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
    }

    /**
     * Only broadcasts whose tabID extra equals "2" produce a popup; others with the same action
     * are ignored. The message and image extras go to the popup unchanged.
     */
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            if (intent.action == "NotificationFromFireBase") {
                var msg = intent.getExtras().getString("message")
                var id = intent.getExtras().getString("tabID")
                var image = intent.getExtras().getString("image")
                if (id == "2") {
                    openrNotificationPopUp(msg, image)
                }

            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so no popup is built while this activity is
        // paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
    }

    override fun onResume() {
        super.onResume()
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                IntentFilter("NotificationFromFireBase"))
    }

    /**
     * Builds a non-cancelable dialog from alert_dialog_notification. Picasso shows a placeholder
     * until the image, a relative path appended to a fixed base URL, has loaded. Pressing OK
     * dismisses the dialog and sends a local ReloadData broadcast for any registered receiver to
     * act on.
     */
    fun openrNotificationPopUp(message: String, image: String) {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this@BaseActivity, R.style.MyDialogTheme)
        alertDialog.setTitle("")
        val factory = LayoutInflater.from(this@BaseActivity)
        val textEntryView = factory.inflate(R.layout.alert_dialog_notification, null)
        var img = textEntryView.findViewById(R.id.imgNotificationImage) as ImageView
        var txtString = textEntryView.findViewById(R.id.lblNotificationText) as TextView
        var alertDialogOk = textEntryView.findViewById(R.id.alertDialogOk) as Button

        var imgStr = "http://www.residents.example/" +image

        Picasso.get().load(imgStr).placeholder(R.drawable.ic_placeholder).into(img)


        txtString.setText(message)
        alertDialog.setView(textEntryView)
        alertDialog.setCancelable(false)
        // The dialog is created before the listener is attached so that the click handler can
        // dismiss this exact instance.
        val actions = alertDialog.create()
        alertDialogOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                actions.dismiss()
                val intent = Intent("ReloadData")
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
            }
        })

        actions.show()
    }


    /**
     * Shows the message as the title with an empty body. The Ok button has an empty handler, so it
     * only dismisses the dialog, which alert dialog buttons do by default.
     */
    fun popupForAPIError(message: String) {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this@BaseActivity, R.style.MyDialogTheme)
        alertDialog.setTitle(message)
        alertDialog.setMessage(Html.fromHtml(""))
        alertDialog.setPositiveButton("Ok") { dialog, which ->
        }
        val alert = alertDialog.create()
        alert.show()
    }

    /**
     * Returns true only when an active network exists and is connected. For example, with airplane
     * mode on, activeNetworkInfo is null, so flag is false. In that case the Retry popup opens as
     * a side effect, and a toast replaces it if building the popup throws.
     */
    fun verifyAvailableNetwork(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        var flag = networkInfo != null && networkInfo.isConnected
        if (!flag) {
            try {
                val string = "No Internet connection. Make sure that Wi-Fi or mobile data is turned on, then try again."
                openNetworkProblemPopup(string, R.drawable.ic_no_network)
            } catch (exception: Exception) {
                Toast.makeText(this@BaseActivity, "Network Check", Toast.LENGTH_LONG).show()
            }
        }
        return flag
    }

    /**
     * The spinner cannot be cancelled by the user, so dismissLoader must be reached on every path,
     * including failures.
     */
    fun showLoader() {
        progressDialog = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show()
    }

    /**
     * Requires an earlier showLoader call, because progressDialog starts as null.
     */
    fun dismissLoader() {
        progressDialog!!.dismiss()
    }

    /**
     * Relabels the OK button as Retry. Tapping it dismisses the dialog and opens the system Wi-Fi
     * settings screen instead of repeating any request.
     */
    private fun openNetworkProblemPopup(string: String, image: Int) {
        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this, R.style.MyDialogTheme)
        alertDialog.setTitle("")
        val factory = LayoutInflater.from(this)
        val textEntryView = factory.inflate(R.layout.alert_dialog, null)
        val txtString = textEntryView.findViewById(R.id.lblNotificationText) as TextView
        val alertDialogOk = textEntryView.findViewById(R.id.alertDialogOk) as Button
        txtString.setText(string)
        alertDialogOk.setText("Retry")
        alertDialog.setView(textEntryView)
        alertDialog.setCancelable(false)
        val actions = alertDialog.create()
        alertDialogOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                actions.dismiss()
                val intent = Intent(android.provider.Settings.ACTION_WIFI_SETTINGS)
                startActivity(intent)
            }
        })

        actions.show()
    }

    /**
     * The item index selects the source in the order of pictureDialogItems: 0 for the gallery, 1
     * for the camera. Reordering the array requires the same change in the when below.
     */
    fun showPictureDialogBase() {
        val pictureDialog = AlertDialog.Builder(this)
        pictureDialog.setTitle("Select Action")
        val pictureDialogItems = arrayOf("Select photo from gallery", "Capture photo from camera")
        pictureDialog.setItems(pictureDialogItems
        ) { dialog, which ->
            when (which) {
                0 -> {
                    choosePhotoFromGallaryBase()
                }
                1 -> {
                    takePhotoFromCameraBase()
                }
            }
        }
        pictureDialog.show()
    }

    fun choosePhotoFromGallaryBase() {
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, GALLERY)
    }

    /**
     * With no EXTRA_OUTPUT given, the camera app returns only a small thumbnail in the data extra,
     * which onActivityResult reads.
     */
    fun takePhotoFromCameraBase() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(intent, CAMERA)
    }

    /**
     * A cancelled pick is filtered out only by the null data checks. Both branches do the same
     * steps in the same order: private copy, public copy, then photoGet.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GALLERY) {
            if (data != null) {
                // get the image's file location
                val contentURI = data.data
                try {
                    // Decodes the full-size image. An IOException skips the remaining steps, so
                    // photoGet is not called.
                    val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, contentURI)
                    // A content URI's path is no file, so the picked image is written to one.
                    profileImageFile = File(bitmapToFileBase(bitmap).path)
                    path = saveImageBase(bitmap)
                    photoGet(bitmap, profileImageFile!!)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

        } else if (requestCode == CAMERA) {
            if (data != null) {
                val extras = data.extras
                // extras!! throws if the camera returns an intent without extras.
                val thumbnail = extras!!.get("data") as Bitmap
                val returnedUri = bitmapToFileBase(thumbnail)
                profileImageFile = File(returnedUri.getPath())
                path = saveImageBase(thumbnail)
                photoGet(thumbnail, profileImageFile!!)
            }

        }
    }

    /**
     * Called after both copies are written, with the decoded bitmap and the private file; this
     * default does nothing.
     */
    open fun photoGet(bitmap: Bitmap, path : File) {

    }

    /**
     * Encodes the bitmap to JPEG at quality 90 in memory first, then writes it to a file named
     * after the current time in epoch milliseconds, for example 1700000000000.jpg, in the external
     * directory.
     */
    fun saveImageBase(myBitmap: Bitmap): String {
        val bytes = ByteArrayOutputStream()
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
        val imageDirectory = File(
                (Environment.getExternalStorageDirectory()).toString() + IMAGE_DIRECTORYBase)
        // have the object build the directory structure, if needed.
        if (!imageDirectory.exists()) {
            imageDirectory.mkdirs()
        }

        try {

            val c = Calendar.getInstance()
            val time = c.getTimeInMillis()
            val imgString : String = time.toString()+".jpg"
            val f = File(imageDirectory, imgString)
            f.createNewFile()
            FileOutputStream(f).use { fo -> fo.write(bytes.toByteArray()) }
            // Asks the media scanner to index the new file so that it appears in gallery apps.
            MediaScannerConnection.scanFile(this,
                    arrayOf(f.getPath()),
                    arrayOf("image/jpeg"), null)
            return ""
        } catch (e1: IOException) {
            e1.printStackTrace()
        }

        return ""
    }

    /**
     * Writes the bitmap at JPEG quality 100 under a random UUID name in the app-private Images
     * directory, so each call creates a new file. The returned Uri is parsed from a bare absolute
     * path with no scheme, so callers use its path, as onActivityResult does. After an IOException
     * it still names that file, which may then be empty or missing.
     */
    fun bitmapToFileBase(bitmap: Bitmap): Uri {
        // Get the context wrapper
        val wrapper = ContextWrapper(applicationContext)

        // Initialize a new file instance to save bitmap object
        var file = wrapper.getDir("Images", Context.MODE_PRIVATE)
        file = File(file, "${UUID.randomUUID()}.jpg")

        try {
            // Compress the bitmap and save in jpg format
            val stream: OutputStream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.flush()
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Return the saved bitmap uri
        return Uri.parse(file.absolutePath)
    }

}
