/*
 * Declares the server's REST endpoints for Retrofit, which builds the implementation at run time
 * in AppApi. Paths have no leading slash, so they resolve under the base URL's path. Each method
 * returns an unsent Call of the raw ResponseBody; the caller runs it with execute or enqueue and
 * parses the JSON itself.
 */
package com.app.rangebroadcast.net;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

public interface AppAPIInterface {
    @FormUrlEncoded
    @POST("Users/registerUser")
    Call<ResponseBody> registerUser(@Field("account_type") String accountType,
                                    @Field("mobile_number") String mobileNumber);

    @FormUrlEncoded
    @POST("Users/checkAccountTypeByMobileNumber")
    Call<ResponseBody> checkAccountTypeByMobileNumber(@Field("mobile_number") String mobileNumber);

    @GET("BusinessTypes/getBusinessTypes")
    Call<ResponseBody> getBusinessTypes();

    /**
     * Posts to the same endpoint as EditProfile but as multipart. Each map key becomes a part
     * name, and the image goes as its own part.
     */
    @Multipart
    @POST("BusinessLists/postBusinessDetails")
    Call<ResponseBody> EditProfileWithImage(@PartMap Map<String, RequestBody> map,
                                            @Part MultipartBody.Part image);

    /**
     * All eleven values travel as strings, including coordinates and IDs. They are sent in this
     * order under the names given.
     */
    @FormUrlEncoded
    @POST("BusinessLists/postBusinessDetails")
    Call<ResponseBody> EditProfile(@Field("name") String name,
                                   @Field("address") String address,
                                   @Field("businessTypeId") String businessType,
                                   @Field("website") String website,
                                   @Field("city") String city,
                                   @Field("contactNumber") String contactNumber,
                                   @Field("userId") String userId,
                                   @Field("latitude") String latitude,
                                   @Field("longitude") String longitude,
                                   @Field("onlineStatus") String onlineStatus,
                                   @Field("businessId") String businessId);

    @GET("BusinessLists/getBusinessByUserId")
    Call<ResponseBody> getBusinessByUserId(@Query("userId") String userId);

    @FormUrlEncoded
    @POST("Users/changeMobileNumber")
    Call<ResponseBody> changeMobileNumber(@Field("userId") String userId,
                                    @Field("newMobile_number") String mobileNumber);

    @FormUrlEncoded
    @POST("Users/checkMobileNumber")
    Call<ResponseBody> checkMobileNumber(@Field("newMobile_number") String mobileNumber);

    @GET("BusinessLists/getBusinessList")
    Call<ResponseBody> getBusinessList(@Query("search_text") String strSearchText,
                                       @Query("type") String strType);

    /**
     * The distance search is sent as a form POST, unlike the plain list search above, which uses
     * GET with query parameters. Latitude, longitude and radius are passed as text.
     */
    @FormUrlEncoded
    @POST("BusinessLists/getBusinessListByDistance")
    Call<ResponseBody> getBusinessListByDistance(@Field("search_text") String strSearchText,
                                               @Field("type") String strType,
                                               @Field("latitude") String strLatitude,
                                               @Field("longitude") String strLongitude,
                                               @Field("radius") String strRadius);

}
