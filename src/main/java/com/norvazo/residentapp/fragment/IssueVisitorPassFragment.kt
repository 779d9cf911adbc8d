/*
 * Lets a resident issue a visitor pass from a slide-up form that sits over a map. The form
 * collects the visitor's mobile number and country code, purpose, type and an address, either from
 * saved-address chips or from one left in the USER_DATA preferences, then posts them and shows the
 * issued pass id. Each onResume starts a chained load: country codes, then purposes and types,
 * then saved addresses. Each step starts only after the previous one has succeeded or failed, so
 * the spinners fill in that order. Spinner positions index directly into the three lists, which
 * are filled in the same order as the spinner labels. A Play services location client, built in
 * onCreateView and connected in onStart, sends location updates that re-centre the map marker.
 */
package com.norvazo.residentapp.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.annotation.DrawableRes
import android.support.multidex.MultiDex
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import com.norvazo.residentapp.R
import com.norvazo.residentapp.activity.ContactsListActivity
import com.norvazo.residentapp.activity.DashboardActivity
import com.norvazo.residentapp.activity.SearchAddressActivity
import com.norvazo.residentapp.api.RetrofitApiClient
import com.norvazo.residentapp.apiapi.ApiInterface
import com.norvazo.residentapp.model.Address
import com.norvazo.residentapp.model.GetCountryListResponseData
import com.norvazo.residentapp.model.ResidentAddressGetRequest
import com.norvazo.residentapp.model.ResidentIssuePassRequest
import com.norvazo.residentapp.model.ResidentPurposeListRequest
import com.norvazo.residentapp.model.VisitorPurpose
import com.norvazo.residentapp.model.VisitorType
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.OnSuccessListener
import com.kaopiz.kprogresshud.KProgressHUD

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Bundle keys written by newInstance and read in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * The fragment is its own map-ready callback, connection callbacks and location listener. The
 * client and the update request both pass "this".
 */
@Suppress("DEPRECATION")
@SuppressLint("ValidFragment")
class IssueVisitorPassFragment() : Fragment(), OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    var progressDialog: KProgressHUD? = null
    private var listener: OnFragmentInteractionListener? = null
    private lateinit var mGoogleApiClient: GoogleApiClient
    /**
     * Whether the form panel is raised. openAndHidePopupView flips it before animating, and the
     * call at the end of onCreateView leaves it true.
     */
    var isUp: Boolean = false
    /**
     * Set to 1 once onMapReady has run.
     */
    var isMapLoad: Int = 0
    private var mLocationRequest: LocationRequest? = null
    /**
     * Updates are requested every 2000 ms at high accuracy. The fastest interval equals the normal
     * one, so updates triggered by other apps' requests are not delivered more often than that.
     */
    private val UPDATE_INTERVAL: Long = 2000
    private val FASTEST_INTERVAL: Long = 2000
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Each step of the load chain and the issue call overwrite this, so it only ever holds the
     * most recent request.
     */
    private var disposableLogin: Disposable? = null
    /**
     * Last known position. Both callers of updateMarker set it first, because updateMarker
     * dereferences it.
     */
    var latLong: LatLng? = null
    private val TAG = "Location"
    /**
     * Only assigned when the fused client returns a non-null last location.
     */
    lateinit var mLocation: Location
    var longitude: String? = null
    var latitude: String? = null

    /**
     * Null until the map is ready. updateMarker does nothing while it is null.
     */
    private var mMap: GoogleMap? = null
    /**
     * Reassigned on every isLocationEnabled call.
     */
    lateinit var locationManager: LocationManager
    private var mLocationManager: LocationManager? = null

    internal var mapView: View? = null
    internal var mapFragment: SupportMapFragment? = null

    /**
     * Each of these lists is replaced wholesale by its API reply. Spinner position i maps to
     * element i of the matching list.
     */
    var countryArrayList = ArrayList<GetCountryListResponseData>()
    var visitorPurposeArrayList = ArrayList<VisitorPurpose>()
    var visitorTypeArrayList = ArrayList<VisitorType>()
    var addressArrayList = ArrayList<Address>()
    var popupView: LinearLayout? = null
    var imgArrow: ImageView? = null
    var topView: LinearLayout? = null
    /**
     * Required before a pass can be issued. It is set either from the preferences in onResume or
     * by tapping an address chip.
     */
    var selectedAddress: Address? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    /**
     * Restarts the whole load chain on each resume, then applies any address or phone number
     * waiting in USER_DATA.
     */
    override fun onResume() {
        super.onResume()
        getCountryListAPICall()

        val sharedPreferences = context!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        val selectedPhone = sharedPreferences.getString("selectedPhone", "")
        val UnitNumber = sharedPreferences.getString("UnitNumber", "")
        val BlockNumber = sharedPreferences.getString("BlockNumber", "")
        val Building = sharedPreferences.getString("Building", "")
        val StreetName = sharedPreferences.getString("StreetName", "")
        val Area = sharedPreferences.getString("Area", "")
        val Country = sharedPreferences.getString("Country", "")
        val PostalCode = sharedPreferences.getString("PostalCode", "")

        // A non-empty Building value is the signal that an address is waiting. Without it, the
        // other address keys are ignored.
        if (Building != "") {
            selectedAddress = Address(0, "", Area, Building, BlockNumber, Country, PostalCode, StreetName, UnitNumber)
            var arrayList = ArrayList<String>()
            arrayList.add(UnitNumber)
            arrayList.add(BlockNumber)
            arrayList.add(Building)
            arrayList.add(StreetName)
            arrayList.add(Area)
            arrayList.add(Country)
            arrayList.add(PostalCode)
            // Parts are joined with ", ", then literal "null" text and " , " gaps are removed. For
            // example, unit "5", empty block and building "Tower" join as "5, , Tower", which
            // becomes "5,Tower".
            view?.findViewById<TextView>(R.id.txtLocation)!!.setText(arrayList.joinToString(", ").replace("null, ", "").replace(" , ","").replace("null",""))
            // The keys are removed and committed synchronously, so the address is applied only
            // once. A later resume will not reapply it unless the keys are written again.
            val sharedEditor = sharedPreferences.edit()
            sharedEditor.remove("UnitNumber")
            sharedEditor.remove("BlockNumber")
            sharedEditor.remove("Building")
            sharedEditor.remove("StreetName")
            sharedEditor.remove("Area")
            sharedEditor.remove("Country")
            sharedEditor.remove("PostalCode")
            sharedEditor.commit()
        }

        // Clearing the number field shows the country code row again.
        view?.findViewById<EditText>(R.id.txtMobileNumber)!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                if (editable.toString() == "") {
                    view?.findViewById<LinearLayout>(R.id.layutCountryCode)!!.visibility = View.VISIBLE
                }
            }
        })

        // A waiting phone number hides the country code row and fills the field with the square
        // brackets stripped, for example "[91234567]" becomes "91234567". The key is then removed,
        // so it is applied only once.
        if (selectedPhone != "") {
            view?.findViewById<LinearLayout>(R.id.layutCountryCode)!!.visibility = View.GONE
            view?.findViewById<EditText>(R.id.txtMobileNumber)!!.setText(selectedPhone.replace("[", "").replace("]", ""))
            val sharedEditor = sharedPreferences.edit()
            sharedEditor.remove("selectedPhone")
            sharedEditor.commit()
        } else {
            view?.findViewById<LinearLayout>(R.id.layutCountryCode)!!.visibility = View.VISIBLE
        }
    }

    /**
     * Places a fixed starting marker and camera position. The first updateMarker call clears it
     * and moves to the device location.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        val sydney = LatLng(-34.0, 151.0)
        mMap!!.addMarker(MarkerOptions().position(sydney).title("Marker in Sydney"))
        mMap!!.moveCamera(CameraUpdateFactory.newLatLng(sydney))
        this.isMapLoad = 1
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_issue_visitor_pass, container, false)
        // Must run before onStart, which connects the client built here. onCreateView always
        // precedes onStart.
        createObjectOfGoogle()
        imgArrow = view.findViewById(R.id.imgArrow)

        val txtAddress = view.findViewById<TextView>(R.id.txtAddressSearch)
        val imgContact = view.findViewById<ImageView>(R.id.imgContact)


        // All validation happens inside residentIssuePassAPICall.
        val btnIssueVisitorPass = view.findViewById<Button>(R.id.btnIssueVisitorPass)
        btnIssueVisitorPass.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?) {
                residentIssuePassAPICall()
            }
        })

        // popupView slides, and topView is the strip that stays visible when the panel is lowered.
        popupView = view.findViewById<LinearLayout>(R.id.query_relativelayout)
        val txtIssuePass = view.findViewById<TextView>(R.id.txtIssuePass)
        this.topView = view.findViewById(R.id.topView)
        // The label and the arrow both toggle the panel.
        txtIssuePass.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?) {
                openAndHidePopupView()
            }
        })

        imgArrow!!.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?) {
                openAndHidePopupView()
            }
        })

        // No result is read back from SearchAddressActivity. onResume runs again on return and
        // applies any address found in USER_DATA.
        txtAddress.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?) {
                var intent = Intent(view.context, SearchAddressActivity::class.java)
                startActivity(intent)
            }
        })
        // As with the address search, onResume applies any selectedPhone value left in USER_DATA
        // after returning.
        imgContact.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?) {
                var intent = Intent(view.context, ContactsListActivity::class.java)
                startActivity(intent)
            }
        })
        // The map fragment is a child inside this layout. Its callback reuses onMapReady, then
        // enables the my-location layer only when both fine and coarse permissions are granted.
        val mapFragment = childFragmentManager.findFragmentById(R.id.frg) as SupportMapFragment?
            mapFragment!!.getMapAsync(object : OnMapReadyCallback
            {

                override fun onMapReady(googleMap: GoogleMap) {
                    this@IssueVisitorPassFragment.onMapReady(googleMap)
                    googleMap.mapType = GoogleMap.MAP_TYPE_NORMAL
                    if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        googleMap.isMyLocationEnabled = true
                        googleMap.uiSettings.isMyLocationButtonEnabled = true
                    }


                }
            })
            // isUp starts false, so this first call sets it to true and leaves the panel raised.
            openAndHidePopupView()
        return view
    }

    /**
     * Lowering moves the panel down by its own height minus topView's height. For example, a
     * 900-pixel panel with a 120-pixel top strip moves down 780 pixels, leaving the strip showing.
     * The arrow turns 180 degrees when lowered and back to 0 when raised.
     */
    fun openAndHidePopupView() {
        isUp = !isUp
        if (isUp) {
            imgArrow!!.animate().rotation(0f).start()
            popupView!!.animate().translationY(0f)
        } else {
            imgArrow!!.animate().rotation(180f).start()
            popupView!!.animate().translationY((popupView!!.height - topView!!.height).toFloat())
        }
    }

    /**
     * Draws the vector at its intrinsic size into an ARGB_8888 bitmap, because map markers take
     * bitmaps, not vector drawables.
     */
    private fun bitmapDescriptorFromVector(context: Context, @DrawableRes vectorResId: Int): BitmapDescriptor {
        val vectorDrawable = ContextCompat.getDrawable(context, vectorResId)
        vectorDrawable!!.setBounds(0, 0, vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        vectorDrawable.draw(canvas)
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    fun onButtonPressed(uri: Uri) {
        if (listener != null) {
            listener!!.onFragmentInteraction(uri)
        }
    }

    /**
     * Step one of the load chain. If the network check fails, the method returns and none of the
     * later steps run.
     */
    private fun getCountryListAPICall() {
        if ((activity as DashboardActivity).verifyAvailableNetwork() == false) {
            return
        }
        (activity as DashboardActivity).showLoader()
        val apiInterface = RetrofitApiClient.createService<ApiInterface>(ApiInterface::class.java)
        // Sends an empty mobile value, so the reply is not tied to a particular number.
        disposableLogin = apiInterface.callGetCountryList("")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { response ->
                            (activity as DashboardActivity).dismissLoader()
                            // Only a status 1 reply fills the spinner. The chain continues either
                            // way.
                            if (response != null && response.body() != null && response.body()!!.status == 1) {
                                countryArrayList = response.body()!!.data
                                val spinnerArray = ArrayList<String>()
                                // Labels are "+ " followed by the code, for example code 44 shows
                                // "+ 44". An empty list gives the range 0..-1, so the loop does
                                // not run.
                                var maxLoop = countryArrayList.size - 1
                                for (s in 0..maxLoop) {
                                    var obj = response.body()!!.data[s]
                                    var name = "+ " + obj.country_code
                                    spinnerArray.add(name)
                                }
                                var adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, spinnerArray)
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                val spCountryCode = view!!.findViewById(R.id.txtCountryCode) as Spinner?
                                if (spCountryCode != null) {
                                    spCountryCode.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {

                                        override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long) {
                                        }

                                        override fun onNothingSelected(arg0: AdapterView<*>?) {
                                        }
                                    })
                                }
                                // The spinner shows spinner_layout items built from the same
                                // labels, in the same order as countryArrayList.
                                spCountryCode!!.setAdapter(ArrayAdapter(context, R.layout.spinner_layout, spinnerArray))
                            }
                            // The next step starts after this reply is handled, whether or not it
                            // had status 1.
                            residentPurposeListAPICall()
                        },
                        {
                            (activity as DashboardActivity).dismissLoader()
                            // A failed request still moves on to the next step, so one failing
                            // endpoint does not stop the later spinners.
                            residentPurposeListAPICall()
                        })
    }

    /**
     * Step two of the chain. One reply fills both the purpose spinner and the visitor type
     * spinner.
     */
    private fun residentPurposeListAPICall() {
        if ((activity as DashboardActivity).verifyAvailableNetwork() == false) {
            return
        }
        (activity as DashboardActivity).showLoader()
        val apiInterface = RetrofitApiClient.createService<ApiInterface>(ApiInterface::class.java)

        val sharedPreferences = context!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        val resident_id = sharedPreferences.getInt("RESIDENT_ID", 0)
        val secretKey = sharedPreferences.getString("SECRETKEY", "")

        // The id and secret key come from USER_DATA, the same pair the other resident calls send.
        disposableLogin = apiInterface.callresident_purpose_list(ResidentPurposeListRequest(resident_id.toString(), secretKey.toString()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { response ->
                            (activity as DashboardActivity).dismissLoader()
                            if (response != null && response.body() != null && response.body()!!.status == 1) {
                                // Purpose labels are each entry's TITLE_NAME, in the order of
                                // visitorPurposeArrayList.
                                visitorPurposeArrayList = response.body()!!.Visitor_Purpose
                                val spinnerArray = ArrayList<String>()
                                var maxLoop = visitorPurposeArrayList.size - 1
                                for (s in 0..maxLoop) {
                                    var obj = response.body()!!.Visitor_Purpose[s]
                                    var name = obj.TITLE_NAME
                                    spinnerArray.add(name)
                                }
                                var adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, spinnerArray)
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                val spPurpose = view!!.findViewById(R.id.txtPurposeOfVisit) as Spinner?
                                if (spPurpose != null) {
                                    spPurpose.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {

                                        override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long) {
                                        }

                                        override fun onNothingSelected(arg0: AdapterView<*>?) {
                                        }
                                    })
                                }
                                spPurpose!!.setAdapter(ArrayAdapter(context, R.layout.spinner_layout, spinnerArray))
                                // Visitor types are filled from the same reply in the same way,
                                // keeping spinner positions aligned with visitorTypeArrayList.
                                visitorTypeArrayList = response.body()!!.Visitor_Type
                                val spinnerArray1 = ArrayList<String>()
                                var maxLoop1 = visitorTypeArrayList.size - 1
                                for (s in 0..maxLoop1) {
                                    var obj = response.body()!!.Visitor_Type[s]
                                    var name = obj.TITLE_NAME
                                    spinnerArray1.add(name)
                                }
                                var adapter1 = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, spinnerArray1)
                                adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                val spType = view!!.findViewById(R.id.txtVisitorType) as Spinner?
                                if (spType != null) {
                                    spType.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {

                                        override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long) {
                                        }

                                        override fun onNothingSelected(arg0: AdapterView<*>?) {
                                        }
                                    })
                                }
                                spType!!.setAdapter(ArrayAdapter(context, R.layout.spinner_layout, spinnerArray1))
                            }
                            // Both outcomes continue to the final step, the address load.
                            getResidentAddressAPICall()
                        },
                        {
                            (activity as DashboardActivity).dismissLoader()
                            getResidentAddressAPICall()
                        })
    }

    /**
     * Last step of the chain. It ends by drawing the address chips.
     */
    private fun getResidentAddressAPICall() {
        if ((activity as DashboardActivity).verifyAvailableNetwork() == false) {
            return
        }
        (activity as DashboardActivity).showLoader()
        val apiInterface = RetrofitApiClient.createService<ApiInterface>(ApiInterface::class.java)

        val sharedPreferences = context!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
        val resident_id = sharedPreferences.getInt("RESIDENT_ID", 0)
        val secretKey = sharedPreferences.getString("SECRETKEY", "")

        disposableLogin = apiInterface.callresident_address_get(ResidentAddressGetRequest(resident_id.toString(), secretKey.toString()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { response ->
                            (activity as DashboardActivity).dismissLoader()
                            if (response != null && response.body() != null && response.body()!!.status == 1) {
                                addressArrayList = response.body()!!.data
                                // -1 matches no index, so every chip is drawn unselected.
                                addAddressTag(-1)
                            }
                        },
                        {
                            (activity as DashboardActivity).dismissLoader()
                        })
    }
    /**
     * Rebuilds every address chip. The chip at index selected is drawn in the primary colour with
     * white text, and all others the other way round.
     */
    fun addAddressTag(selected: Int)
    {
        // Clearing first stops repeated calls from stacking duplicate chips.
        view?.findViewById<LinearLayout>(R.id.addressHorizontalScrollView1)!!.removeAllViews()
        var maxLoop = addressArrayList.size - 1
        for (s in 0..maxLoop) {
            var obj = addressArrayList.get(s)
            var view = LayoutInflater.from(topView!!.context).inflate(R.layout.dashboard_address, null)
            val txtAddress = view.findViewById<TextView>(R.id.txtAddress)
            val backGroundView = view.findViewById<LinearLayout>(R.id.backGroundView)
            txtAddress.setText(obj.resident_addr_tag)
            // Passing -1 highlights nothing.
            if (s == selected)
            {
                backGroundView.setBackgroundColor(ContextCompat.getColor(topView!!.context, R.color.colorPrimary))
                txtAddress.setTextColor(ContextCompat.getColor(topView!!.context, R.color.colorWhite))
            }
            else
            {
                backGroundView.setBackgroundColor(ContextCompat.getColor(topView!!.context, R.color.colorWhite))
                txtAddress.setTextColor(ContextCompat.getColor(topView!!.context, R.color.colorPrimary))
            }
            // A tap rebuilds the row with this index highlighted, stores the address for issuing,
            // and writes the joined address into txtLocation.
            backGroundView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    addAddressTag(s)
                    selectedAddress = obj
                    var arrayList = ArrayList<String>()
                    arrayList.add(obj.resident_unitno)
                    arrayList.add(obj.resident_blockno)
                    arrayList.add(obj.resident_bldg_name)
                    arrayList.add(obj.resident_streetname)
                    arrayList.add(obj.resident_area)
                    arrayList.add(obj.resident_country)
                    arrayList.add(obj.resident_postalcode)
                    // For example, "12", null, "Tower", "Main St", null, "East", null joins to
                    // "12, null, Tower, Main St, null, East, null". Removing "null, " and then
                    // "null" leaves "12, Tower, Main St, East, ", and removeSuffix trims this to
                    // "12, Tower, Main St, East".
                    this@IssueVisitorPassFragment.view?.findViewById<TextView>(R.id.txtLocation)!!.setText(arrayList.joinToString(", ").replace("null, ", "").replace("null","").removeSuffix(", "))
                }
            })
            this@IssueVisitorPassFragment.view?.findViewById<LinearLayout>(R.id.addressHorizontalScrollView1)!!.addView(view)
        }
    }
    /**
     * Checks run in this order: mobile number, then address, then network. Each failing check
     * returns before the loader is shown.
     */
    private fun residentIssuePassAPICall() {
        val txtMobileNo = view?.findViewById<EditText>(R.id.txtMobileNumber)
        if (txtMobileNo!!.text.toString().length == 0) {
            Toast.makeText(context, "Please Enter Mobile Number", Toast.LENGTH_LONG).show()
            return
        }
        if (selectedAddress == null) {
            Toast.makeText(context, "Please Select Address First", Toast.LENGTH_LONG).show()
            return
        }
        if ((activity as DashboardActivity).verifyAvailableNetwork() == false) {
            return
        }
        (activity as DashboardActivity).showLoader()
        val sharedPreferences = context!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)

        // Assumes all three spinners have a selection, which requires the load chain to have
        // filled them. The position indexes the list whose order produced the labels.
        var visitorType = visitorTypeArrayList.get((view?.findViewById(R.id.txtVisitorType) as Spinner).selectedItemPosition)
        var visitorPurpose = visitorPurposeArrayList.get((view?.findViewById(R.id.txtPurposeOfVisit) as Spinner).selectedItemPosition)
        var countryData = countryArrayList.get((view?.findViewById(R.id.txtCountryCode) as Spinner).selectedItemPosition)
        // The switch is sent as "1" when checked and "0" when not.
        var visitor_security_check = "0"
        if ((view?.findViewById(R.id.isSecurityCheckNow) as Switch).isChecked)
        {
            visitor_security_check = "1"
        }

        var address = selectedAddress!!
        // Each address part falls back to "-" when absent. These are the values the debug lines
        // below print.
        var resident_unitno = "-"
        if (address.resident_unitno!= null && address.resident_unitno!= null)
        {
            resident_unitno = address.resident_unitno.toString()
        }
        var resident_blockno = "-"
        if (address.resident_blockno!= null && address.resident_blockno!= null)
        {
            resident_blockno = address.resident_blockno.toString()
        }
        var resident_bldg_name = "-"
        if (address.resident_bldg_name!= null && address.resident_bldg_name!= null)
        {
            resident_bldg_name = address.resident_bldg_name.toString()
        }
        var resident_area = "-"
        if (address.resident_area!= null && address.resident_area!= null)
        {
            resident_area = address.resident_area.toString()
        }
        var resident_country = "-"
        if (address.resident_country!= null && address.resident_country!= null)
        {
            resident_country = address.resident_country.toString()
        }
        var resident_postalcode = "-"
        if (address.resident_postalcode!= null && address.resident_postalcode!= null)
        {
            resident_postalcode = address.resident_postalcode.toString()
        }

        // Debug logging of the values gathered for the request.
        Log.d("RESIDENT_ID", sharedPreferences.getInt("RESIDENT_ID", 0).toString())
        Log.d("resident_country", countryData.country_code.toString())
        Log.d("txtMobileNumber", view?.findViewById<EditText>(R.id.txtMobileNumber)!!.text.toString())

        Log.d("visitorPurpose", visitorPurpose.TITLE_NAME.toString())
        Log.d("visitorType", visitorType.TITLE_NAME.toString())
        Log.d("resident_unitno", resident_unitno.toString())
        Log.d("resident_blockno", resident_blockno.toString())
        Log.d("resident_bldg_name", resident_bldg_name.toString())
        Log.d("resident_area", resident_area.toString())
        Log.d("resident_country", resident_country.toString())
        Log.d("resident_postalcode", resident_postalcode.toString())
        Log.d("visitor_security_check", visitor_security_check.toString())
        val apiInterface = RetrofitApiClient.createService<ApiInterface>(ApiInterface::class.java)
        // The number is sent exactly as typed, with the country code in a separate field.
        disposableLogin = apiInterface.callresident_issue_pass(ResidentIssuePassRequest(sharedPreferences.getInt("RESIDENT_ID", 0).toString(),
                sharedPreferences.getString("SECRETKEY", "").toString(),
                "0",
                "0",
                countryData.country_code.toString(),
                view?.findViewById<EditText>(R.id.txtMobileNumber)!!.text.toString(),
                visitorPurpose.TITLE_NAME.toString(),
                visitorType.TITLE_NAME.toString(),
                resident_unitno.toString(),
                address.resident_blockno.toString(),
                address.resident_bldg_name.toString(),
                address.resident_streetname.toString(),
                address.resident_area.toString(),
                address.resident_country.toString(),
                address.resident_postalcode.toString(),
                visitor_security_check.toString(),
                view?.findViewById<EditText>(R.id.txtCompanyName)!!.text.toString(),
                view?.findViewById<EditText>(R.id.txtVehicalNumber)!!.text.toString(),
                view?.findViewById<EditText>(R.id.txtRemark)!!.text.toString()
        ))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { response ->
                            (activity as DashboardActivity).dismissLoader()
                            // On status 1, the wallet balance is saved and shown, the pass id and
                            // message go to the activity's popup, and the form fields and chips
                            // are reset. Any other reply goes to the error popup, and with no body
                            // the message passed is the text "null".
                            if (response != null && response.body() != null && response.body()!!.status == 1) {
                                var PASS_ID = response.body()!!.data.PASS_ID
                                var WALLET_BALANCE = response.body()!!.data.WALLET_BALANCE

                                var sharedPreferences = this@IssueVisitorPassFragment.context!!.getSharedPreferences("USER_DATA", Context.MODE_PRIVATE)
                                val sharedEditor = sharedPreferences.edit()

                                // The activity's wallet label is updated directly, and the
                                // preference is written asynchronously with apply.
                                sharedEditor.putString("WALLET_BALANCE", WALLET_BALANCE.toString())
                                val txtWallet = (activity as DashboardActivity).findViewById<TextView>(R.id.txtWallet)
                                txtWallet!!.setText(WALLET_BALANCE.toString())
                                sharedEditor.apply()

                                (activity as DashboardActivity).openPopUp(PASS_ID.toString() + " \n " + response.body()!!.message)
                                view?.findViewById<EditText>(R.id.txtMobileNumber)!!.setText("")
                                view?.findViewById<TextView>(R.id.txtLocation)!!.setText("")
                                view?.findViewById<EditText>(R.id.txtCompanyName)!!.setText("")
                                // Chips are redrawn with none highlighted.
                                addAddressTag(-1)
                            } else {
                                (activity as DashboardActivity).popupForAPIError(response?.body()?.message.toString())
                            }
                        },
                        {
                            (activity as DashboardActivity).dismissLoader()
                        })
    }

    /**
     * Disposes only the request last stored in disposableLogin.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        disposableLogin?.dispose()
    }

    /**
     * XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX GOOGLE LOCATION XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX
     */

    override fun onStart() {
        // The client always exists here, because onCreateView builds it first. Connecting leads to
        // onConnected, which starts location updates.
        super.onStart()
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect()
        }
        System.gc()
    }

    /**
     * Reconnects straight away after a suspension.
     */
    override fun onConnectionSuspended(i: Int) {
        Log.i(TAG, "Connection Suspended")
        mGoogleApiClient.connect()
    }

    /**
     * A failed connection is only logged. No location updates will arrive.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.i(TAG, "Connection failed. Error: " + connectionResult.errorCode)
    }

    /**
     * Each update replaces the stored coordinates and redraws the marker.
     */
    override fun onLocationChanged(location: Location) {
        longitude = location.longitude.toString()
        latitude = location.latitude.toString()
        latLong = LatLng(location.latitude, location.longitude)
        updateMarker()

    }

    /**
     * clear() removes every marker, including the starting one. The camera then animates for 10000
     * ms to the new position with a 45-degree tilt before the "Current Location" marker is added.
     */
    fun updateMarker() {
        if (mMap != null) {
            mMap!!.clear()
            val cameraPosition = CameraPosition.builder().target(latLong).bearing(0f).tilt(45f).build()
            mMap!!.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 10000, null)
            mMap!!.addMarker(MarkerOptions().position(latLong!!).title("Current Location"))
        }
    }

    /**
     * Location work waits for the client to connect, because requestLocationUpdates needs a
     * connected client.
     */
    override fun onConnected(bundle: Bundle?) {
        locationGet()
    }


    /**
     * Continues when either fine or coarse permission is granted, and shows the alert only when
     * both are missing. Periodic updates start first. The last known location is then read once so
     * a marker can appear before the first update.
     */
    fun locationGet() {
        if (ActivityCompat.checkSelfPermission(this.context!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.context!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            showAlertForLocation()
            return
        }
        this.startLocationUpdates()

        val mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this.activity!!)
        var task = mFusedLocationClient.lastLocation
        task.addOnSuccessListener(this.activity!!, object : OnSuccessListener<Location> {
            override fun onSuccess(location: Location?) {
                // Got last known location. In some rare situations this can be null.
                if (location != null) {
                    mLocation = location
                    longitude = mLocation.longitude.toString()
                    latitude = mLocation.latitude.toString()
                    latLong = LatLng(mLocation.latitude, mLocation.longitude)
                    updateMarker()
                }
            }
        })
    }

    /**
     * The alert offers a Settings button and an OK button that only dismisses it.
     */
    fun showAlertForLocation() {
        val alertDialog = AlertDialog.Builder(this.context!!, R.style.MyDialogTheme)
        alertDialog.setTitle("")
        val dialogView = LayoutInflater.from(this.context!!).inflate(R.layout.location_alert_dialog, null)
        val imgNotificationImage = dialogView.findViewById<ImageView>(R.id.imgNotificationImage)
        val lblNotificationText = dialogView.findViewById<TextView>(R.id.lblNotificationText)
        val locationAlertDialogSetting = dialogView.findViewById<Button>(R.id.locationAlertDialogSetting)
        val locationAlertDialogOk = dialogView.findViewById<Button>(R.id.locationAlertDialogOk)
        imgNotificationImage.setImageDrawable(ContextCompat.getDrawable(this.context!!, R.drawable.ic_location_bg))
        lblNotificationText.text = Html.fromHtml("Location Not Found <BR/>Without ")

        alertDialog.setView(dialogView)
        val dialog = alertDialog.create()
        locationAlertDialogSetting.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?) {
                // If location services are on, the problem is permission, so the app's details
                // screen opens. Otherwise the system location settings open.
                if (checkLocation()) {
                    var intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.norvazo.residentapp"))
                    startActivity(intent)
                    dialog.dismiss()
                } else {
                    val myIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivity(myIntent)
                    dialog.dismiss()
                }
                dialog.dismiss()
            }
        })
        locationAlertDialogOk.setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Shows the alert when neither provider is on, then returns whether one is on.
     */
    private fun checkLocation(): Boolean {
        if (!isLocationEnabled()) showAlertForLocation()
        return isLocationEnabled()
    }

    /**
     * True when either the GPS or the network provider is enabled.
     */
    private fun isLocationEnabled(): Boolean {
        locationManager = context!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * Rechecks permission because it can be called on its own. Without either permission it shows
     * the alert and requests nothing.
     */
    protected fun startLocationUpdates() {
        // Create the location request
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL)
        // Request location updates
        if (ActivityCompat.checkSelfPermission(this.context!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.context!!, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            showAlertForLocation()

            return
        }
        // Uses the connected GoogleApiClient, with this fragment as the listener that receives
        // onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this)
    }

    /**
     * Builds the location client with this fragment as both callback targets. It does not connect
     * it; onStart does. It then checks whether location services are on.
     */
    fun createObjectOfGoogle() {
        MultiDex.install(context!!)
        mGoogleApiClient = GoogleApiClient.Builder(this.context!!)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build()
        mLocationManager = context!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        checkLocation()
    }

    fun open() {}

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    /**
     * Arguments are stored before attachment and read back in onCreate under the same keys.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment IssueVisitorPassFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            IssueVisitorPassFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
