/*
 * Builds one lazily created Retrofit service for the invoice API over an OkHttp client whose
 * interceptor adds identity and JSON headers to every request. The header values come from the
 * mutable fields below and are read when each request is sent, so callers assign them before
 * making requests.
 */
package com.cymezo.invoice.net

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

private const val BaseUrl = "https://api.service.example/api/V2/"

/**
 * Read inside the interceptor per request, so reassigning these later changes the headers of
 * subsequent calls.
 */
internal var userKey: String = ""
internal var appVersion: String = ""
internal var appKey: String = ""
internal var channel: String = ""

// Configured, but not added to the client.
private val okHttpLogIntercept = HttpLoggingInterceptor().apply {
    level = HttpLoggingInterceptor.Level.BODY
}

private val okHttpClient by lazy {
    OkHttpClient.Builder().apply {
        addInterceptor(headersInterceptor())
        // Each of connect, read and write gets its own 15-second limit.
        connectTimeout(NormalRequestTimeoutTime, TimeUnit.SECONDS)
        readTimeout(NormalRequestTimeoutTime, TimeUnit.SECONDS)
        writeTimeout(NormalRequestTimeoutTime, TimeUnit.SECONDS)
        retryOnConnectionFailure(true)
    }.build()
}

private val retrofit: Retrofit by lazy {
    Retrofit.Builder().apply {
        baseUrl(BaseUrl)
        client(okHttpClient)
        addConverterFactory(GsonConverterFactory.create())
    }.build()
}

private const val NormalRequestTimeoutTime = 15L

private fun headersInterceptor(): Interceptor = object : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val newRequest = originalRequest.newBuilder().apply {
            // addHeader appends, so a header already on the request would be sent twice.
            addHeader("App-Key", appKey)
            addHeader("Client-Type", channel)
            addHeader("User-Key", userKey)
            addHeader("Software-Version", appVersion)
            addHeader("Content-Type", "application/json")
            addHeader("Accept", "application/json")
            // Asks the server to close the connection after each response.
            addHeader("Connection", "close")
        }.build()

        return chain.proceed(newRequest)
    }
}

internal val invoiceApi: HttpService by lazy {
    retrofit.create(HttpService::class.java)
}

@JvmName("invoiceService")
internal fun getInvoiceApi(): HttpService = invoiceApi
