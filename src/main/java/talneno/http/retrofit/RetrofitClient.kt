package talneno.http.retrofit

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit instances of the talneno library, one per base URL (gson converter, plain Call adapter).
 */
object RetrofitClient {
    private val client by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }
    private val instances = HashMap<String, Retrofit>()

    @Synchronized
    fun withBaseUrl(baseUrl: String): Retrofit = instances.getOrPut(baseUrl) {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            // callbacks on the main thread, as Retrofit does on Android
            .callbackExecutor { command -> android.os.Handler(android.os.Looper.getMainLooper()).post(command) }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
