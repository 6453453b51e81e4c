/*
 * Declares the Retrofit endpoints for the app's server: video lists, search, login and profile
 * update, like, favourite and view calls, category and payment lists, and the splash config. Each
 * method returns a Call that the caller still has to run. Relative paths are joined to the base
 * URL set up in RetrofitClient, and @Url methods take a full URL in its place. Responses are
 * parsed into Statuses, Result, jsonData or raw ResponseBody.
 */
package com.zenrato.photovideomaker.lyricalvideo.api;

import com.zenrato.photovideomaker.lyricalvideo.model.Result;
import com.zenrato.photovideomaker.lyricalvideo.model.Statuses;
import com.zenrato.photovideomaker.lyricalvideo.model.jsonData;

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
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface APIService {


    @GET("/appsdata/zenraTo/ApiViewVideoList.php/{userId}")
    Call<Statuses> getVideo_Uploaded_By_User(@Query("userId") int userId, @Query("vidcat_id") int videoListCatId, @Query("offset") int offset);


    @GET("/appsdata/zenraTo/ApiFavVideoList.php/{userId}")
    Call<Statuses> getVideo_favVideo_By_User(@Query("userId") int userId, @Query("isFavourite") String isFavourite, @Query("offset") int offset);


    @GET("/appsdata/zenraTo/ApiSerach.php/{userId}")
    Call<Statuses> getVideo_Uploaded_By_User_Serach(@Query("userId") int userId, @Query("videoList_Name") String videoListName, @Query("offset") int offset);

    @GET
    Call<Statuses> getSerachVideoNameList(@Url String url);

    /**
     * Form-encoded POST; the name field takes the first argument and the type field takes the int
     * passed last.
     */
    @FormUrlEncoded
    @POST("/appsdata/zenraTo/ApiLoginRegister.php")
    Call<Result> createUser(@Field("name") String filepath, @Field("email") String email,
                            @Field("fbuserid") String guserid,
                            @Field("Profile") String Profile,
                            @Field("type") int isPublic);


    /**
     * Multipart upload: name and email must be passed as RequestBody parts, while the picture part
     * carries its own part name and file body.
     */
    @Multipart
    @POST("/appsdata/zenraTo/ApiUpdateLoginDetail.php")
    Call<Result> Profileupdate(@Part("userId") int useriId,
                               @Part("name") RequestBody name,
                               @Part MultipartBody.Part propic,
                               @Part("email") RequestBody email);

    @FormUrlEncoded
    @POST("/appsdata/zenraTo/ApiLikeVideo.php")
    Call<jsonData> likeStories(@Field("userId") int userId,
                               @Field("videoList_id") int videoListId,
                               @Field("isLike") String isLiked);

    @FormUrlEncoded
    @POST("/appsdata/zenraTo/ApiFavVideo.php")
    Call<jsonData> favStories(@Field("userId") int userId,
                              @Field("videoList_id") int videoListId,
                              @Field("isFavourite") String isFav);
    /**
     * Sends only the user and video ids; unlike the like and favourite calls, there is no on/off
     * flag.
     */
    @FormUrlEncoded
    @POST("/appsdata/zenraTo/ApiViewVideo.php")
    Call<jsonData> viewStories(@Field("userId") int userId,
                               @Field("videoList_id") int videoListId);


    @GET
    Call<Statuses> getVideo_CatList(@Url String url);

    /**
     * The splash screen's config request: a full URL with its query, answered as raw text.
     */
    @GET
    Call<ResponseBody> getAppStructure(@Url String url);

    @GET("/appsdata/zenraTo/ApiPaymentList.php/{offset}")
    Call<Statuses> getPayment_By_User( @Query("offset") int offset);

}
