/*
 * Declares the Retrofit endpoint that posts one image as a multipart part to /api/photos/{id},
 * sending the CSRF token and session cookie as headers; the part name embeds a fixed filename.
 */
package com.cyberix.vinscanner;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface PhotoService {

    @Multipart
    @Headers({"accept: application/json, text/plain, */*, application/json"})
    @POST("/api/photos/{id}")
    Call<ResponseBody> uploadImage(@Path("id") String id, @Header("csrf-token") String token, @Header("Cookie") String cookie, @Part("file\"; filename=\"test.jpeg\" ") RequestBody file);
}
