package com.garlevel.loan.network.retrofit;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import unnamed.BaseResponse;
import unnamed.Body;
import unnamed.Call;
import unnamed.FieldMap;
import unnamed.FormUrlEncoded;
import unnamed.GET;
import unnamed.Multipart;
import unnamed.Observable;
import unnamed.POST;
import unnamed.Part;
import unnamed.PartMap;
import unnamed.QueryMap;
import unnamed.Single;
import unnamed.Streaming;
import unnamed.Url;

public interface IBaseApi {

    @FormUrlEncoded
    @POST
    <T> Observable<BaseResponse<T>> executePost(@Url String url, @FieldMap Map<String, Object> maps);

    @GET
    <T> Observable<BaseResponse<T>> executeGet(@Url String url, @QueryMap Map<String, Object> maps);

    /**
     * These overloads differ only in body type; Java picks the RequestBody one when the argument's
     * static type is RequestBody, else the Object one.
     */
    @POST
    <T> Observable<BaseResponse<T>> executePost(@Url String url, @Body Object object);
    @POST
    <T> Observable<BaseResponse<T>> executePost(@Url String url, @Body RequestBody object);

    /*单张图片*/
    @Multipart
    @POST
    <T> Observable<BaseResponse<T>> uploadFileWithPart(@Url String url, @Part MultipartBody.Part part);

    /*多张图片*/
    @Multipart
    @POST
    <T> Observable<BaseResponse<T>> uploadFileWithPartList(@Url String url, @Part List<MultipartBody.Part> part);

    /*多张图片*/
    @Multipart
    @POST
    <T> Observable<BaseResponse<T>> uploadFileWithPartMap(@Url String url, @PartMap Map<String, MultipartBody.Part> partMap);

    /*多张图片*/
    @Multipart
    @POST
    <T> Observable<BaseResponse<T>> uploadFiles(@Url String url, @Body Map<String, RequestBody> partMap);

    @Multipart
    @POST
    <T> Observable<BaseResponse<T>> upLoadImage(@Url String url, @Part("image\"; filename=\"image.jpg") RequestBody params);

    @POST
    Single<ResponseBody> uploadFile(@Url String url, @Body RequestBody params);


    @GET
    Observable<ResponseBody> downloadSmallFile(@Url String fileUrl);

    @GET
    Call<ResponseBody> downloadSmallFile2(@Url String fileUrl);

    @GET
    @Streaming
    Observable<ResponseBody> downloadBigFile(@Url String fileUrl);
}
