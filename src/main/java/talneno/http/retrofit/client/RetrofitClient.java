package talneno.http.retrofit.client;

import retrofit2.Retrofit;

/**
 * The talneno Retrofit instance for a base URL, under the older static accessor.
 */
public final class RetrofitClient {
    private RetrofitClient() {
    }

    public static Retrofit getInstance(String baseUrl) {
        return talneno.http.retrofit.RetrofitClient.INSTANCE.withBaseUrl(baseUrl);
    }
}
