/*
 * An OkHttp interceptor that, when Config.LOG_API_RESPONSES is set, logs each request with its
 * status, timing and body; otherwise it passes requests through untouched.
 */
package com.zalverel.tools;

import android.util.Log;

import com.zalverel.config.Config;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggingInterceptor implements Interceptor {

    private static final String TAG = "LoggingInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!Config.LOG_API_RESPONSES) {
            return chain.proceed(request);
        }

        Log.d(TAG, "Sending " + request.method() + " " + request.url());
        long startTime = System.nanoTime();
        Response response = chain.proceed(request);
        // Measured around proceed, so the time covers the rest of the chain and the network.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime);
        // peekBody reads a copy, leaving the returned response's body readable; Long.MAX_VALUE
        // lets the whole body be buffered for the log.
        Log.d(TAG, "Received " + response.code() + " for " + response.request().url() + " in " + tookMs + " ms\n"
                + response.peekBody(Long.MAX_VALUE).string());
        return response;
    }
}
