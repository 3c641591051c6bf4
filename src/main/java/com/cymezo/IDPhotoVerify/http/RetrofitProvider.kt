/*
 * Holds one process-wide Retrofit with Gson conversion, RxJava2 call adapters and an OkHttp client
 * that logs full bodies and uses one timeout for connect, read and write. getOrCreate builds the
 * single instance lazily under double-checked locking. Construction runs the init block, which
 * builds the client and Retrofit once, and create then turns service interfaces into call
 * implementations. The timeout getter and setters only touch the stored field, which the client
 * reads when it is built.
 */
package com.cymezo.IDPhotoVerify.http

import com.cymezo.IDPhotoVerify.util.LogUtil
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitProvider {

    private lateinit var retrofit: Retrofit
    private val loggingInterceptor = HttpLoggingInterceptor()
    private var timeoutMillis = 30000L

    companion object {

        /**
         * Volatile so that a thread skipping the lock sees an instance fully built by another
         * thread.
         */
        @Volatile
        private var instance: RetrofitProvider? = null
        fun getOrCreate(): RetrofitProvider {
            var inst = getInstance()
            if (inst == null) {
                synchronized(this) {
                    // Read again inside the lock because another thread may have created the
                    // instance between the first read and taking the monitor.
                    inst = getInstance()
                    if (inst == null) {
                        inst = RetrofitProvider()
                        this.setInstance(inst!!)
                    }
                }
            }
            return inst!!
        }

       private fun setInstance(instance: RetrofitProvider) {
            this.instance = instance
        }

        private fun getInstance(): RetrofitProvider? {
            return this.instance
        }
    }
    fun getTime() = timeoutMillis
    fun setTime(time: Long) {
        timeoutMillis = time
    }
    fun setOutTime(time: Long): RetrofitProvider {
        timeoutMillis = time
        return this
    }
    private fun initRetrofit() {
        retrofit = Retrofit.Builder()
            .baseUrl("https://backend.example/")
            .client(createOkHttpClient())
            // Call callbacks on the main thread (Retrofit's Android default, stated for every host)
            .callbackExecutor { command -> android.os.Handler(android.os.Looper.getMainLooper()).post(command) }
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    /**
     * Runs after the property initializers above it, so timeoutMillis is already 30000 and the
     * interceptor exists when initRetrofit builds the client.
     */
    init {
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
        LogUtil.log("http init")
        initRetrofit()
    }
    private fun createOkHttpClient(): OkHttpClient {
        return OkHttpClient().newBuilder()
            .addInterceptor(loggingInterceptor)
            .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
            .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
            .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(false) // if error, jump to error callback
            .build()
    }

    fun <T> create(service: Class<T>): T {
        return retrofit.create(service)
    }
}
