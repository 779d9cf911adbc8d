/*
 * Exercises ApiInterface calls end to end. Before every test a StubBackend is started, its URL is
 * stored in the residentapp.baseUrl system property, and RetrofitApiClient builds the service.
 * Every call is made blocking with blockingFirst, and its body is read with !!, so a missing body
 * fails the test with a NullPointerException. Most tests begin with signUp, which runs the
 * two-step OTP sign-up and returns the resident id and secret key that later calls send. Each test
 * uses its own mobile number.
 */
package com.norvazo.residentapp.api

import backend.StubBackend
import com.norvazo.residentapp.apiapi.ApiInterface
import com.norvazo.residentapp.model.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.net.URL

/** Every ApiInterface call through RetrofitApiClient against the stand-in backend. */
class BackendTest {
    /**
     * JUnit makes a fresh instance for every test method, so every test gets its own StubBackend,
     * which is stopped again in stop().
     */
    private val backend = StubBackend()
    private lateinit var api: ApiInterface

    @Before fun start() {
        // Set before createService, so the service created on the next line is built only after
        // this test's backend URL is in place.
        System.setProperty("residentapp.baseUrl", backend.start().url)
        api = RetrofitApiClient.createService(ApiInterface::class.java)
    }

    @After fun stop() = backend.stop()

    /**
     * Wraps a string as a text/plain part, for the multipart form maps taken by the photo uploads.
     */
    private fun text(s: String) = RequestBody.create(MediaType.parse("text/plain"), s)
    private fun photo(bytes: ByteArray) = MultipartBody.Part.createFormData("photo", "user.png", RequestBody.create(MediaType.parse("image/*"), bytes))

    /** Signs a number up as VerifyPhoneNumberActivity and the OTP screen do; the country code as typed, "+ 65". */
    private fun signUp(mobile: String): Sosignup2ResponseData {
        // Step one sends the bare country code 65 and returns OTP_CODE; step two sends that code
        // back as a string, together with the spaced "+ 65".
        val otp = api.callSoSignup1(VerifyOtpRequest("65", mobile)).blockingFirst().body()!!.data.OTP_CODE
        val request = Sosignup2Request().apply { this.mobile = mobile; country_code = "+ 65"; otp_code = otp.toString() }
        return api.callSoSignup2(request).blockingFirst().body()!!.data
    }

    @Test fun signUpAndLogin() {
        // A number not yet registered gets status 1 and a code between 1000 and 999999.
        val first = api.callSoSignup1(VerifyOtpRequest("65", "91234567")).blockingFirst().body()!!
        assertEquals(1, first.status)
        assertTrue(first.data.OTP_CODE in 1000..999999)
        // Adding 1 makes a wrong code: for example, 4821 becomes 4822. It must be refused with
        // status 0, a nonempty message and a nonzero errorNo.
        val wrong = Sosignup2Request().apply { mobile = "91234567"; country_code = "+ 65"; otp_code = (first.data.OTP_CODE + 1).toString() }
        val refused = api.callSoSignup2(wrong).blockingFirst().body()!!
        assertEquals(0, refused.status)
        assertTrue(refused.message.isNotEmpty() && refused.errorNo != 0)
        // The same request object is reused with the right code, so the second attempt differs
        // from the refused one only in otp_code.
        wrong.otp_code = first.data.OTP_CODE.toString()
        val resident = api.callSoSignup2(wrong).blockingFirst().body()!!
        assertEquals(1, resident.status)
        // Once the number is registered, step one answers status 2 instead of 1.
        assertEquals(2, api.callSoSignup1(VerifyOtpRequest("65", "91234567")).blockingFirst().body()!!.status)
        // Login with the registered number must return the same resident id and secret key that
        // sign-up gave; a number never signed up gets status 0.
        val login = api.callSoLogin(VerifyOtpRequest("65", "91234567")).blockingFirst().body()!!
        assertEquals(resident.data.RESIDENT_ID, login.data.RESIDENT_ID)
        assertEquals(resident.data.SECRETKEY, login.data.SECRETKEY)
        assertEquals(0, api.callSoLogin(VerifyOtpRequest("65", "80000000")).blockingFirst().body()!!.status)
    }

    @Test fun wrongSecretKeyIsRefused() {
        val me = signUp("91110000")
        // Each guarded call sent with the wrong key "nope" must answer 0; the wallet reply spells
        // its field Status, with a capital S.
        assertEquals(0, api.callresident_get_wallet(ResidentGetWalletRequest(me.RESIDENT_ID.toString(), "nope")).blockingFirst().body()!!.Status)
        assertEquals(0, api.callresident_address_get(ResidentAddressGetRequest(me.RESIDENT_ID.toString(), "nope")).blockingFirst().body()!!.status)
        val pass = ResidentIssuePassRequest(me.RESIDENT_ID.toString(), "nope", "0", "0", "65", "98765432", "Delivery", "Courier",
            "1", "2", "B", "S", "A", "SG", "1", "0", "", "", "")
        assertEquals(0, api.callresident_issue_pass(pass).blockingFirst().body()!!.status)
    }

    @Test fun profileToneSupportAndQr() {
        val me = signUp("91110001")
        val id = me.RESIDENT_ID.toString()
        // The 256 bytes run through every byte value once, so the byte-for-byte comparison after
        // upload shows the image was stored unaltered.
        val image = ByteArray(256) { it.toByte() }
        // Name, key, id and token go as text parts next to the photo in one multipart call; the
        // reply gives the name, a balance of 100.00 for a new resident and a relative image path.
        val profile = api.callProfilePhotoWithName(photo(image), hashMapOf("residentid" to text(id), "secretkey" to text(me.SECRETKEY),
            "name" to text("Ana Lim"), "fcm_token" to text("token"))).blockingFirst().body()!!
        assertEquals(1, profile.status)
        assertEquals("Ana Lim", profile.data.name)
        assertEquals("100.00", profile.data.WALLET_BALANCE)
        // The image path is relative, so it is appended to the backend URL and fetched, to confirm
        // the stored bytes equal those uploaded.
        assertTrue(URL(backend.url + profile.data.image).readBytes().contentEquals(image))
        assertEquals(1, api.callTonesettings(TonesettingsRequest(id, me.SECRETKEY, "sotone3")).blockingFirst().body()!!.status)
        val ticket = api.callput_app_support(PutAppSupportRequest(id, me.SECRETKEY, "Gate", "91110001", "Open late")).blockingFirst().body()!!
        val next = api.callput_app_support(PutAppSupportRequest(id, me.SECRETKEY, "Lift", "91110001", "Broken")).blockingFirst().body()!!
        // Two support requests from the same resident must get different CCID values.
        assertNotEquals(ticket.data.CCID, next.data.CCID)
        val qr = api.callvp_get_vms_qrid(VpGetVmsQridRequest(id, me.SECRETKEY)).blockingFirst().body()!!.data
        assertEquals("Ana Lim", qr.resident_name)
        // The QR data reuses the name and image path set by the profile call above.
        assertEquals(profile.data.image, qr.resident_photo)
        assertTrue(qr.resident_unqiue_id.isNotEmpty() && qr.resident_id_card_path.isNotEmpty())
    }

    @Test fun countriesAndPurposes() {
        // An empty mobile still returns the list, and it must include Singapore with code 65.
        val countries = api.callGetCountryList("").blockingFirst().body()!!
        assertEquals(1, countries.status)
        assertTrue(countries.data.any { it.country_code == "65" && it.country_name == "Singapore" })
        // raw().request() is the request as it was actually sent, so this checks that the argument
        // goes out as the mobile query parameter.
        assertEquals("91110002", api.callGetCountryList("91110002").blockingFirst().raw().request().url().queryParameter("mobile"))
        val me = signUp("91110002")
        val purposes = api.callresident_purpose_list(ResidentPurposeListRequest(me.RESIDENT_ID.toString(), me.SECRETKEY)).blockingFirst().body()!!
        assertEquals(1, purposes.status)
        assertTrue(purposes.Visitor_Purpose.isNotEmpty() && purposes.Visitor_Type.all { it.TITLE_NAME.isNotEmpty() })
    }

    @Test fun storedAddresses() {
        val me = signUp("91110003")
        val id = me.RESIDENT_ID.toString()
        // The fields after the key are, in order, tag, unit, block, building, street, area,
        // country and postcode; the check below reads back six of them.
        val put = ResidentAddressPutRequest(id, me.SECRETKEY, "Home", "12-34", "5A", "Palm Court", "Orchard Rd", "Orchard", "Singapore", "238801")
        assertEquals(1, api.callresident_address_put(put).blockingFirst().body()!!.Status)
        // single() fails unless exactly one address is stored, so one put must create exactly one
        // row.
        val stored = api.callresident_address_get(ResidentAddressGetRequest(id, me.SECRETKEY)).blockingFirst().body()!!.data.single()
        assertEquals(listOf("Home", "12-34", "5A", "Palm Court", "Orchard Rd", "238801"), with(stored) {
            listOf(resident_addr_tag, resident_unitno, resident_blockno, resident_bldg_name, resident_streetname, resident_postalcode) })
        // Deletion is by the stored row's id, after which the resident's list must be empty.
        assertEquals(1, api.callresident_address_delete(ResidentAddressDeleteRequest(id, me.SECRETKEY, stored.id.toString())).blockingFirst().body()!!.status)
        assertTrue(api.callresident_address_get(ResidentAddressGetRequest(id, me.SECRETKEY)).blockingFirst().body()!!.data.isEmpty())
    }

    @Test fun groups() {
        val me = signUp("91110004")
        val id = me.RESIDENT_ID.toString()
        // Group creation is multipart: a three-byte photo plus these text fields, sent through
        // callResident_group_put.
        val form = hashMapOf("residentid" to text(id), "secretkey" to text(me.SECRETKEY), "resident_group_name" to text("Block 5 neighbours"),
            "resident_group_role" to text("Admin"), "resident_tag" to text("My Tag"), "resident_unit_no" to text("07-01"))
        assertEquals(1, api.callResident_group_put(photo(byteArrayOf(1, 2, 3)), form).blockingFirst().body()!!.status)
        val group = api.callresident_group_get(ResidentGroupGetRequest(id, me.SECRETKEY)).blockingFirst().body()!!.data.single()
        assertEquals("Block 5 neighbours", group.resident_group_name)
        assertEquals("07-01", group.resident_unitno)
        // The stored group must carry a nonempty photo path for the uploaded image.
        assertTrue(group.resident_group_photo.isNotEmpty())
        assertEquals(1, api.callresident_group_delete(ResidentGroupDeleteRequest(id, me.SECRETKEY, group.id.toString())).blockingFirst().body()!!.status)
        assertTrue(api.callresident_group_get(ResidentGroupGetRequest(id, me.SECRETKEY)).blockingFirst().body()!!.data.isEmpty())
    }

    @Test fun visitorPassesAndWallet() {
        val me = signUp("91110005")
        val id = me.RESIDENT_ID.toString()
        // Issuing a pass deducts one from the wallet, so the 100.00 given at sign-up becomes
        // 99.00.
        val pass = api.callresident_issue_pass(ResidentIssuePassRequest(id, me.SECRETKEY, "0", "0", "65", "98765432", "Delivery", "Courier",
            "12-34", "5A", "Palm Court", "Orchard Rd", "Orchard", "Singapore", "238801", "1", "Acme", "SGX1234", "")).blockingFirst().body()!!
        assertEquals(1, pass.status)
        assertEquals("99.00", pass.data.WALLET_BALANCE)
        // The wallet call returns the balance as a number, compared with 99.0 at zero tolerance,
        // while the pass reply gives it as the string "99.00".
        assertEquals(99.0, api.callresident_get_wallet(ResidentGetWalletRequest(id, me.SECRETKEY)).blockingFirst().body()!!.data.WALLET_BALANCE, 0.0)
        val row = api.callget_visitor_information(GetVisitorInformationRequest(id, me.SECRETKEY)).blockingFirst().body()!!.data.single()
        // The visitor row holds pass_id as a string that must equal the numeric PASS_ID from the
        // issue call; vms_status starts at 0.
        assertEquals(pass.data.PASS_ID.toString(), row.pass_id)
        assertEquals(listOf("98765432", "Delivery", "Acme"), listOf(row.vms_mobile_number, row.vms_purpose, row.vms_company_name))
        assertEquals(0, row.vms_status)
        assertEquals(1, api.callresident_vms_delete(ResidentVmsDeleteRequest(id, me.SECRETKEY, row.id.toString())).blockingFirst().body()!!.status)
        assertTrue(api.callget_visitor_information(GetVisitorInformationRequest(id, me.SECRETKEY)).blockingFirst().body()!!.data.isEmpty())
    }
}
