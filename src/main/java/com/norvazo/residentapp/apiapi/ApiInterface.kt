/*
 * Declares the resident backend's endpoints as a Retrofit service. Each method is tied to a path
 * constant from the api package. Most methods POST one request object as the body. Two send a
 * multipart image with text fields, and one is a GET with a query parameter. Every call returns an
 * RxJava Observable of the raw retrofit2 Response, so callers see the HTTP status. Per Retrofit,
 * body() is null for non-2xx replies, which is why the fragments test body() before reading
 * status. Nothing goes over the network until the Observable is subscribed, and callers choose the
 * threads with subscribeOn and observeOn.
 */
package com.norvazo.residentapp.apiapi

import com.norvazo.residentapp.api.*
import com.norvazo.residentapp.model.GetCountryListResponse
import com.norvazo.residentapp.model.GetVisitorInformationRequest
import com.norvazo.residentapp.model.GetVisitorInformationResponse
import com.norvazo.residentapp.model.ProfilePhotoWithNameResponse
import com.norvazo.residentapp.model.PutAppSupportRequest
import com.norvazo.residentapp.model.PutAppSupportResponse
import com.norvazo.residentapp.model.ResidentAddressDeleteRequest
import com.norvazo.residentapp.model.ResidentAddressDeleteResponse
import com.norvazo.residentapp.model.ResidentAddressGetRequest
import com.norvazo.residentapp.model.ResidentAddressGetResponse
import com.norvazo.residentapp.model.ResidentAddressPutRequest
import com.norvazo.residentapp.model.ResidentAddressResponse
import com.norvazo.residentapp.model.ResidentGetWalletRequest
import com.norvazo.residentapp.model.ResidentGetWalletResponse
import com.norvazo.residentapp.model.ResidentGroupDeleteRequest
import com.norvazo.residentapp.model.ResidentGroupDeleteResponse
import com.norvazo.residentapp.model.ResidentGroupGetRequest
import com.norvazo.residentapp.model.ResidentGroupGetResponse
import com.norvazo.residentapp.model.ResidentGroupPutResponse
import com.norvazo.residentapp.model.ResidentIssuePassRequest
import com.norvazo.residentapp.model.ResidentIssuePassResponse
import com.norvazo.residentapp.model.ResidentPurposeListRequest
import com.norvazo.residentapp.model.ResidentPurposeListResponse
import com.norvazo.residentapp.model.ResidentVmsDeleteRequest
import com.norvazo.residentapp.model.ResidentVmsDeleteResponse
import com.norvazo.residentapp.model.Sosignup2Request
import com.norvazo.residentapp.model.Sosignup2Response
import com.norvazo.residentapp.model.TonesettingsRequest
import com.norvazo.residentapp.model.TonesettingsResponse
import com.norvazo.residentapp.model.VerifyOtpRequest
import com.norvazo.residentapp.model.VerifyOtpResponse
import com.norvazo.residentapp.model.VpGetVmsQridRequest
import com.norvazo.residentapp.model.VpGetVmsQridResponse

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

/**
 * Instances come from RetrofitApiClient.createService(ApiInterface::class.java). The fragments
 * create a fresh service for each call.
 */
interface ApiInterface {

    /**
     * Login sends the same VerifyOtpRequest body as signup step one. It is answered with the
     * signup step two response type.
     */
    @POST(sologin)
    fun callSoLogin(@Body verifyOtpRequest: VerifyOtpRequest): Observable<Response<Sosignup2Response>>

    /**
     * First signup step: takes a VerifyOtpRequest and returns a VerifyOtpResponse.
     */
    @POST(sosignup1)
    fun callSoSignup1(@Body verifyOtpRequest: VerifyOtpRequest): Observable<Response<VerifyOtpResponse>>

    /**
     * Second signup step. It shares its response type with login.
     */
    @POST(sosignup2)
    fun callSoSignup2(@Body sosignup2Request: Sosignup2Request): Observable<Response<Sosignup2Response>>
    /**
     * Saves the resident's tone settings.
     */
    @POST(tonesettings)
    fun callTonesettings(@Body tonesettingsRequest: TonesettingsRequest): Observable<Response<TonesettingsResponse>>

    /**
     * Deletes a visitor entry.
     */
    @POST(resident_vms_delete)
    fun callresident_vms_delete(@Body residentVmsDeleteRequest: ResidentVmsDeleteRequest): Observable<Response<ResidentVmsDeleteResponse>>

    /**
     * One reply carries two lists, visitor purposes and visitor types. IssueVisitorPassFragment
     * fills two spinners from it.
     */
    @POST(resident_purpose_list)
    fun callresident_purpose_list(@Body residentPurposeListRequest: ResidentPurposeListRequest): Observable<Response<ResidentPurposeListResponse>>

    /**
     * Issues a visitor pass. A status 1 reply carries the pass id and the updated wallet balance.
     */
    @POST(resident_issue_pass)
    fun callresident_issue_pass(@Body residentIssuePassRequest: ResidentIssuePassRequest): Observable<Response<ResidentIssuePassResponse>>

    /**
     * Deletes a group.
     */
    @POST(resident_group_delete)
    fun callresident_group_delete(@Body residentGroupDeleteRequest: ResidentGroupDeleteRequest): Observable<Response<ResidentGroupDeleteResponse>>

    /**
     * Lists the resident's groups. Status 1 replies carry the list in data.
     */
    @POST(resident_group_get)
    fun callresident_group_get(@Body residentGroupGetRequest: ResidentGroupGetRequest): Observable<Response<ResidentGroupGetResponse>>

    /**
     * Multipart upload. The image Part must carry its own form name. Each PartMap key becomes a
     * part name, and its RequestBody becomes that part's content.
     */
    @POST(resident_group_put)
    @Multipart
    fun callResident_group_put(@Part imagePart : MultipartBody.Part, @PartMap() name: java.util.HashMap<String, RequestBody>): Observable<Response<ResidentGroupPutResponse>>

    /**
     * Reads the resident's wallet.
     */
    @POST(resident_get_wallet)
    fun callresident_get_wallet(@Body residentGetWalletRequest: ResidentGetWalletRequest): Observable<Response<ResidentGetWalletResponse>>

    /**
     * Looks up visitor details.
     */
    @POST(get_visitor_information)
    fun callget_visitor_information(@Body getVisitorInformationRequest: GetVisitorInformationRequest): Observable<Response<GetVisitorInformationResponse>>

    /**
     * Requests the QR id, posting to the resident_qrid path.
     */
    @POST(vp_get_vms_qrid)
    fun callvp_get_vms_qrid(@Body vpGetVmsQridRequest: VpGetVmsQridRequest): Observable<Response<VpGetVmsQridResponse>>

    /**
     * Lists the resident's saved addresses. IssueVisitorPassFragment turns them into selectable
     * chips.
     */
    @POST(resident_address_get)
    fun callresident_address_get(@Body residentAddressGetRequest: ResidentAddressGetRequest): Observable<Response<ResidentAddressGetResponse>>

    /**
     * Saves an address.
     */
    @POST(resident_address_put)
    fun callresident_address_put(@Body residentAddressPutRequest: ResidentAddressPutRequest): Observable<Response<ResidentAddressResponse>>

    /**
     * Deletes a saved address.
     */
    @POST(resident_address_delete)
    fun callresident_address_delete(@Body residentAddressDeleteRequest: ResidentAddressDeleteRequest): Observable<Response<ResidentAddressDeleteResponse>>

    /**
     * Same multipart shape as callResident_group_put: one image part plus named text parts.
     */
    @POST(profile_photo_with_name)
    @Multipart
    fun callProfilePhotoWithName(@Part imagePart : MultipartBody.Part, @PartMap() name: java.util.HashMap<String, RequestBody>): Observable<Response<ProfilePhotoWithNameResponse>>

    /**
     * GET with the number as the "mobile" query parameter. IssueVisitorPassFragment passes an
     * empty string, which Retrofit still sends as "mobile=".
     */
    @GET(get_country_list)
    fun callGetCountryList(@Query("mobile") mobileNumber: String): Observable<Response<GetCountryListResponse>>

    /**
     * Sends a support request.
     */
    @POST(put_app_support)
    fun callput_app_support(@Body putAppSupportRequest: PutAppSupportRequest): Observable<Response<PutAppSupportResponse>>

}
