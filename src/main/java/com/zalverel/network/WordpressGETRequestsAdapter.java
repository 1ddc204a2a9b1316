package com.zalverel.network;

import com.zalverel.object.PostsResponseObject;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;

public interface WordpressGETRequestsAdapter {

    @GET("posts")
    @Headers("follow-redirect:true")
    Call<PostsResponseObject> postsList(@QueryMap Map<String, String> queryMap);

    @GET("posts")
    @Headers("follow-redirect:true")
    Call<ResponseBody> postsListRaw(@QueryMap Map<String, String> queryMap);
}
