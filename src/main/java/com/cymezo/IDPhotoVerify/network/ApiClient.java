package com.cymezo.IDPhotoVerify.network;

import com.cymezo.IDPhotoVerify.http.RetrofitProvider;

/**
 * The Retrofit client of the Java screens: the same one HttpFactory uses (RetrofitProvider,
 * base URL https://backend.example/).
 */
public final class ApiClient {
    private ApiClient() {
    }

    public static RetrofitProvider getInstance() {
        return RetrofitProvider.Companion.getOrCreate();
    }
}
