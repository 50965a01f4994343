/*
 * Holds one shared Retrofit instance and creates service proxies from it; changeApiBaseUrl
 * rebuilds that instance, so only services created after the change use the new base URL.
 */
package com.cyberix.vinscanner;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class ServiceGenerator {
    private static String BASE_URL =  "https://dealer-tools.example";
    private static Retrofit.Builder builder = new Retrofit.Builder().baseUrl(BASE_URL);
    private static Retrofit retrofit = builder.build();
    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder();


    public static <S> S createService(Class<S> serviceClass) {
        return retrofit.create(serviceClass);
    }

    public static void changeApiBaseUrl(String newApiBaseUrl) {

        BASE_URL = newApiBaseUrl;
        builder = new Retrofit.Builder().baseUrl(BASE_URL);
        retrofit = builder.build();

    }
}
