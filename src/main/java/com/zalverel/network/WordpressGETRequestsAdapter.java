/*
 * Declares Retrofit endpoints on the relative path "posts": a GET decoded into
 * PostsResponseObject, a form POST that sends login fields in the body and filters in the query,
 * and a GET that returns the raw body.
 */
package com.zalverel.network;

import com.zalverel.object.PostsResponseObject;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface WordpressGETRequestsAdapter {

    @GET("posts")
    @Headers("follow-redirect:true")
    Call<PostsResponseObject> postsList(@QueryMap Map<String, String> queryMap);

    /**
     * The queryMap becomes the query string and the login map is form-encoded into the request
     * body, so the credentials never appear in the URL.
     */
    @FormUrlEncoded
    @POST("posts")
    @Headers("follow-redirect:true")
    Call<PostsResponseObject> postsListWithLogin(@QueryMap Map<String, String> queryMap, @FieldMap Map<String, String> login);

    @GET("posts")
    @Headers("follow-redirect:true")
    Call<ResponseBody> postsListRaw(@QueryMap Map<String, String> queryMap);
}
