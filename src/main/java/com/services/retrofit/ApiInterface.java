/*
 * Declares the Retrofit service for the customer backend, with one method per endpoint path,
 * resolved against the base URL of whichever Retrofit instance builds it. Every method returns
 * Call<ResponseBody>, so callers such as MainActivity read the raw body and parse the JSON
 * themselves, usually checking a boolean "Success" field. Most endpoints are POSTs whose single
 * JsonObject body is serialized by the converter registered on that Retrofit instance. The
 * multipart endpoints send file parts together with a text part named "jsonString". The two GET
 * endpoints carry no body.
 */
package com.services.retrofit;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiInterface {
    /**
     * The JsonObject is sent as the whole request body, so its shape, such as a wrapping
     * "obj...InputVO" property, is entirely up to the caller.
     */
    @POST("Login")
    Call<ResponseBody> login(@Body JsonObject jsonObject);

    @POST("SilentLogin")
    Call<ResponseBody> silentLogin(@Body JsonObject jsonObject);

    @POST("GetInbox")
    Call<ResponseBody> getInboxData(@Body JsonObject jsonObject);

    @POST("Logout")
    Call<ResponseBody> signOut(@Body JsonObject jsonObject);

    @POST("GetTimeline")
    Call<ResponseBody> getTimeline(@Body JsonObject jsonObject);

    @POST("ForgotPassword")
    Call<ResponseBody> getForgotPassword(@Body JsonObject jsonObject);

    /**
     * Each element of the array is added as its own multipart part, and the request fields travel
     * as text in the "jsonString" part. An empty array sends only that text part.
     */
    @Multipart
    @POST("CreateDialogue")
    Call<ResponseBody> uploadMultipleImage(@Part MultipartBody.Part[] file,
                                           @Part("jsonString") RequestBody data);

    @POST("GetDialogueLanguages")
    Call<ResponseBody> getLanguage(@Body JsonObject jsonObject);

    /**
     * Takes no input at all, so the request is just the relative path.
     */
    @GET("GetNodeName")
    Call<ResponseBody> getNodeName();

    @POST("DisplayFeedbackKeyWords")
    Call<ResponseBody> getFeedbackWords(@Body JsonObject jsonObject);

    /**
     * Both values are appended as query parameters, for example
     * GetVersionDetails?OS=1&VersionCode=2.0. Retrofit omits a query parameter whose value is
     * null, so a null appVersion drops VersionCode from the URL.
     */
    @GET("GetVersionDetails")
    Call<ResponseBody> getVersionDetails(@Query("OS") int osId, @Query("VersionCode") String appVersion);

    @POST("SendFeedback")
    Call<ResponseBody> sendFeedback(@Body JsonObject jsonObject);

    @POST("ChangePassword")
    Call<ResponseBody> changePassword(@Body JsonObject jsonObject);

    @POST("CustomerProfileDetails")
    Call<ResponseBody> getCustInfo(@Body JsonObject jsonObject);

    @POST("CreateAccount")
    Call<ResponseBody> createAccount(@Body JsonObject jsonObject);

    @POST("SearchLandingPage")
    Call<ResponseBody> searchByDistrictCode(@Body JsonObject jsonObject);

    /**
     * Unlike the dialogue and reply uploads, this endpoint takes exactly one file part.
     */
    @Multipart
    @POST("SaveProfilePic")
    Call<ResponseBody> saveProfPic(@Part MultipartBody.Part file,
                                            @Part("jsonString") RequestBody data);

    @POST("GetProfilePic")
    Call<ResponseBody> getProfilePicture(@Body JsonObject jsonObject);

    @POST("RemoveProfilePic")
    Call<ResponseBody> removePic(@Body JsonObject jsonObject);

    @POST("NotificationSettingStatus")
    Call<ResponseBody> getNotifSeting(@Body JsonObject jsonObject);


    @POST("UpdateNotificationSettings")
    Call<ResponseBody> updateNotifSeting(@Body JsonObject jsonObject);

    @POST("SearchByZipCode")
    Call<ResponseBody> searchByZipCode(@Body JsonObject jsonObject);

    @POST("SearchByLocation")
    Call<ResponseBody> SearchByLocation(@Body JsonObject jsonObject);

    @POST("SaveCustomerInfo")
    Call<ResponseBody> updateCust_Info(@Body JsonObject jsonObject);

    @POST("EditAndResendVerificationEmail")
    Call<ResponseBody> resendVerifEmail(@Body JsonObject jsonObject);

    @POST("CheckCustomerVerification")
    Call<ResponseBody> checkCustomerVerification(@Body JsonObject jsonObject);

    /**
     * Uses the same multipart shape as uploadMultipleImage: any number of file parts plus the
     * "jsonString" text part.
     */
    @Multipart
    @POST("CustomerReply")
    Call<ResponseBody> uploadCustomerReply(@Part MultipartBody.Part[] file,
                                           @Part("jsonString") RequestBody data);

    @POST("ArchiveDialogue")
    Call<ResponseBody> archiveDialogue(@Body JsonObject jsonObject);

    @POST("GetDialogueData")
    Call<ResponseBody> getSelectedLangTitlesDetails(@Body JsonObject jsonObject);

    @POST("GetCaseDetails")
    Call<ResponseBody>  getcaseDetail(@Body JsonObject jsonObject);
    
    @POST("DisplayAllLandingPages")
    Call<ResponseBody> displayAllLandingPages(@Body JsonObject jsonObject);

    @POST("GetAllLandingPageDetails")
    Call<ResponseBody> getAllLandingPageDetails(@Body JsonObject jsonObject);

    @POST("ConnectDisconnectLetsTalkIDs")
    Call<ResponseBody> connectDisconnectLandingPage(@Body JsonObject jsonObject);

    @POST("GetSearchInbox")
    Call<ResponseBody> getSearchData(@Body JsonObject jsonObject);

    /**
     * Attachments and the mail fields are sent the same way as the other multipart calls.
     */
    @Multipart
    @POST("SendSupportMail")
    Call<ResponseBody> sendSupport_Mail(@Part MultipartBody.Part[] file,
                                           @Part("jsonString") RequestBody data);

    @POST("CustomerAppErrorLog")
    Call<ResponseBody> sendCustomerAppErrorLog(@Body JsonObject jsonObject);
}
