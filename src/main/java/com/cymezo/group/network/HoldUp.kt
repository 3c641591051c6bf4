package com.cymezo.group.network

import retrofit2.Call
import retrofit2.HttpException

/**
 * Runs the call on the calling thread and gives its body; an unsuccessful HTTP answer or an empty
 * body throws (HttpException), a network failure throws its IOException.
 */
fun <T> Call<T>.holdUp(): T {
    val response = execute()
    val body = response.body()
    if (!response.isSuccessful || body == null) throw HttpException(response)
    return body
}

/** The same as [Call.holdUp], with the call as argument. */
@JvmName("holdUpCall")
fun <T> holdUp(call: Call<T>): T = call.holdUp()
