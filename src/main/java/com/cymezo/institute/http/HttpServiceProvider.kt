package com.cymezo.institute.http

import com.cymezo.group.network.HttpInterface
import com.cymezo.institute.config.AppConfig
import com.cymezo.marry.net.MarryService
import com.cymezo.marry.net.OssService
import android.os.Handler
import android.os.Looper
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Makes the Retrofit services of the institute API (and of the feature packages, which pass their
 * interface class). Two clients: the API client sends the user's Authorization header; the OSS
 * client (uploads to and downloads from the signed urls the server hands out) sends none.
 */
class HttpServiceProvider private constructor() {

    /** the institute API */
    fun apiV2(): HttpService = apiService()

    /** the wedding photo API (com.cymezo.marry) */
    fun marry(): MarryService = marryService()

    companion object {
        const val BASE_URL = "https://api.service.example/api/V2/"

        @JvmStatic
        val instance: HttpServiceProvider by lazy { HttpServiceProvider() }

        /** every API request carries the user: "Bearer userId:token" */
        private val authInterceptor = Interceptor { chain ->
            val config = AppConfig.instance
            chain.proceed(
                    chain.request().newBuilder()
                            .header("Authorization", "Bearer ${config.userId}:${config.token}")
                            .build()
            )
        }

        private val apiClient: OkHttpClient by lazy {
            OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(authInterceptor)
                    .build()
        }

        private val ossClient: OkHttpClient by lazy {
            OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build()
        }

        private fun retrofit(client: OkHttpClient): Retrofit = Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                // enqueue() callbacks on the main thread, as Retrofit's Android platform does on a device
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .build()

        private val apiRetrofit: Retrofit by lazy { retrofit(apiClient) }
        private val ossRetrofit: Retrofit by lazy { retrofit(ossClient) }

        private val apiHttpService: HttpService by lazy { apiRetrofit.create(HttpService::class.java) }
        private val ossHttpService: HttpService by lazy { ossRetrofit.create(HttpService::class.java) }

        /** a service of the given interface on the API client */
        @JvmStatic
        fun <T> getService(cls: Class<T>): T = apiRetrofit.create(cls)

        /** a service of the given interface on the OSS client (no Authorization header) */
        @JvmStatic
        fun <T> getOSSService(cls: Class<T>): T = ossRetrofit.create(cls)

        /** the group photo collection API (com.cymezo.group) */
        @JvmStatic
        fun api(): HttpInterface = getService(HttpInterface::class.java)

        /** the wedding photo API (com.cymezo.marry) */
        @JvmStatic
        fun marryService(): MarryService = getService(MarryService::class.java)

        /** PUTs of upload bytes to the signed urls of original_oss_url (no Authorization header) */
        @JvmStatic
        fun ossService(): OssService = getOSSService(OssService::class.java)

        /** the institute API */
        @get:JvmName("apiServiceProperty")
        @JvmStatic
        val apiService: HttpService
            get() = apiHttpService

        @JvmStatic
        fun apiService(): HttpService = apiHttpService

        @JvmStatic
        fun getApiService(): HttpService = apiHttpService

        /** the institute API's OSS side (downloads of photo urls) */
        @JvmStatic
        fun getService(): HttpService = ossHttpService

        @JvmStatic
        val ins: HttpService
            get() = apiHttpService

        /** the institute API on the OSS client */
        @JvmStatic
        fun oss(): HttpService = ossHttpService
    }
}
