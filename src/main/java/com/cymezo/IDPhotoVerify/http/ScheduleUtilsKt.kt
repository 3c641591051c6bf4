/*
 * Extension helpers that subscribe an Observable on a scheduler wrapping the given Executor and
 * observe it on the Android main thread, plus shared request codes, a config key and two
 * executors. Every subscribe helper goes through schedule2.
 */
package com.cymezo.IDPhotoVerify.http

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executor
import java.util.concurrent.Executors

fun <T> Observable<T>.schedule2(executor: Executor): Observable<T> {
    return subscribeOn(Schedulers.from(executor))
        .observeOn(AndroidSchedulers.mainThread())
}

fun <T> Observable<T>.subscribeOnNextConsumer(executor: Executor, consumer: Consumer<T>): Disposable {
    return schedule2(executor).subscribe(consumer)
}

fun <T> Observable<T>.subscribeOnNextConsumerWithUmeng(executor: Executor, consumer: Consumer<in String>, error: Consumer<in Throwable>): Disposable {
    // The map comes before schedule2, so each config lookup runs on the executor thread and the
    // consumer receives the resulting string.
    return map(ConfigStringMapper).subscribeOnNextConsumerAndErrorConsumer(executor, consumer, error)
}
fun <T> Observable<T>.subscribeOnNextConsumerAndErrorConsumer(executor: Executor, next: Consumer<in T>, error: Consumer<in Throwable>): Disposable {
    return schedule2(executor).subscribe(next, error)
}

val cameraRequestCode = 1001
val openSwitch = "activity_switch"
val detectionRequestCode = 1003
val galleryRequestCode = 1030
/**
 * Has one worker thread, so work scheduled here runs one task at a time in the order it was
 * submitted.
 */
val singleExecutor: Executor = Executors.newSingleThreadExecutor()
val cacheExecutor: Executor = Executors.newCachedThreadPool()
