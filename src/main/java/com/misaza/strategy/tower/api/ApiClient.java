/*
 * Creates the Retrofit client for the login endpoint, whose base address comes from the server.url
 * system property at call time.
 */
package com.misaza.strategy.tower.api;

import com.misaza.strategy.tower.response.DataResponse;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/** The game's login server, at the address of the server.url setting. */
public class ApiClient {

    public interface LoginApi {
        @POST("/")
        Call<DataResponse> login(@Body RequestBody body);
    }

    public static LoginApi getLoginApi() {
        return new Retrofit.Builder().baseUrl(System.getProperty("server.url", "http://localhost") + "/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(LoginApi.class);
    }
}
