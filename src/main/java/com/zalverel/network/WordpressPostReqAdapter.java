/*
 * Declares raw-body endpoints at the base URL itself ("."): a GET whose two maps both become query
 * parameters, and a form POST with the fields in the body and the other parameters in the query
 * string.
 */
package com.zalverel.network;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface WordpressPostReqAdapter {
    @GET(".")
    Call<ResponseBody> getRawResponse(@QueryMap Map<String, String> fields,
                                      @QueryMap Map<String, String> queryParams);

    @FormUrlEncoded
    @POST(".")
    Call<ResponseBody> postDataAndGetRawResponse(@FieldMap Map<String, String> fields,
                                                 @QueryMap Map<String, String> queryParams);
}
