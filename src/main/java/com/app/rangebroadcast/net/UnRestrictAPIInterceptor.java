package com.app.rangebroadcast.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the backend for JSON on every call.
 */
public class UnRestrictAPIInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header(APIConstants.ACCEPT, APIConstants.APPLICATIONJSON)
                .build();
        return chain.proceed(request);
    }
}
