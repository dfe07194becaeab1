/*
 * Builds the one shared Retrofit implementation of AppAPIInterface when the class loads and gives
 * it out through api(). Requests pass through UnRestrictAPIInterceptor and then body-level
 * logging, with 60-second timeouts. Async callbacks are posted to the main thread.
 */
package com.app.rangebroadcast.net;

import android.content.Context;

import com.app.rangebroadcast.activity.MainApplication;
import com.google.android.gms.tasks.TaskExecutors;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppApi {

    /**
     * The JVM system property "api.base_url" overrides the base URL when set. Otherwise the
     * constant is used.
     */
    private static final String apiUrl = System.getProperty("api.base_url", APIConstants.BASE_URL);
    private static AppAPIInterface api;

    public static void initialize(Context context) {
        // Calling this again replaces the shared instance. Callers that kept the old one go on
        // using it.
        api = new Retrofit.Builder()
                .baseUrl(apiUrl)
                .client(getOkHttpClient(new UnRestrictAPIInterceptor()))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(TaskExecutors.MAIN_THREAD)
                .build()
                .create(AppAPIInterface.class);
    }

    protected AppApi() {
    }

    public static AppAPIInterface api() {
        return api;
    }

    private static OkHttpClient getOkHttpClient(Interceptor interceptor) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY logs full request and response bodies, including headers such as Authorization.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        if (interceptor == null)
            return new OkHttpClient.Builder()
                    .addInterceptor(logging)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .build();
        else
            return new OkHttpClient.Builder()
                    .addInterceptor(interceptor)
                    .addInterceptor(logging)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .build();
    }

    static {
        // Runs once on first use of the class, so MainApplication.appContext must already be set
        // by then.
        initialize(MainApplication.appContext);
    }
}
