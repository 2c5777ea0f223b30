package com.services.retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.commons.ConstantsValues;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit service on the base URL: the system property "syvonex.baseUrl" when set
 * (runs and tests point it at the stand-in server), else ConstantsValues.BASE_URL. Callbacks are
 * posted to the main thread, as Retrofit does on a device.
 */
public class RetroClient {

    private static ApiInterface apiService;
    private static String apiBaseUrl;

    public static synchronized ApiInterface getApiService(Context context) {
        String baseUrl = System.getProperty("syvonex.baseUrl", ConstantsValues.BASE_URL);
        if (apiService == null || !baseUrl.equals(apiBaseUrl)) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(new OkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
            apiService = retrofit.create(ApiInterface.class);
            apiBaseUrl = baseUrl;
        }
        return apiService;
    }
}
