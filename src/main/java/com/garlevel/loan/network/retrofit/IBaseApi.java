/*
 * Declares a generic Retrofit interface in which every call takes its full target address through
 * the @Url parameter rather than a fixed path. Form, query and body requests and the multipart
 * uploads return an RxJava Observable of BaseResponse<Object>. uploadFile yields a Single of the
 * raw body, and the download calls return the raw ResponseBody as an Observable or as a plain
 * Call.
 */
package com.garlevel.loan.network.retrofit;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import unnamed.BaseResponse;
import retrofit2.http.Body;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import io.reactivex.Observable;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import io.reactivex.Single;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface IBaseApi {

    @FormUrlEncoded
    @POST
    Observable<BaseResponse<Object>> executePost(@Url String url, @FieldMap Map<String, Object> maps);

    @GET
    Observable<BaseResponse<Object>> executeGet(@Url String url, @QueryMap Map<String, Object> maps);

    /**
     * The overloads differ only by body type: a RequestBody is sent as given, while a plain Object
     * goes through the converter set on Retrofit.
     */
    @POST
    Observable<BaseResponse<Object>> executePost(@Url String url, @Body Object object);
    @POST
    Observable<BaseResponse<Object>> executePost(@Url String url, @Body RequestBody object);

    /*单张图片*/
    @Multipart
    @POST
    Observable<BaseResponse<Object>> uploadFileWithPart(@Url String url, @Part MultipartBody.Part part);

    /*多张图片*/
    @Multipart
    @POST
    Observable<BaseResponse<Object>> uploadFileWithPartList(@Url String url, @Part List<MultipartBody.Part> part);

    /*多张图片*/
    @Multipart
    @POST
    Observable<BaseResponse<Object>> uploadFileWithPartMap(@Url String url, @PartMap Map<String, RequestBody> partMap);

    /*多张图片*/
    @Multipart
    @POST
    Observable<BaseResponse<Object>> uploadFiles(@Url String url, @PartMap Map<String, RequestBody> partMap);

    /**
     * The part name carries a filename, so the server sees a field named image whose file is
     * called image.jpg.
     */
    @Multipart
    @POST
    Observable<BaseResponse<Object>> upLoadImage(@Url String url, @Part("image\"; filename=\"image.jpg") RequestBody params);

    @POST
    Single<ResponseBody> uploadFile(@Url String url, @Body RequestBody params);


    @GET
    Observable<ResponseBody> downloadSmallFile(@Url String fileUrl);

    @GET
    Call<ResponseBody> downloadSmallFileCall(@Url String fileUrl);

    @GET
    @Streaming
    Observable<ResponseBody> downloadBigFile(@Url String fileUrl);
}
