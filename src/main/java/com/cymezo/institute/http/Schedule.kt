package com.cymezo.institute.http

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Runs the request on the io scheduler and hands its answer (or error) to the main thread.
 */
internal fun <T> Observable<T>.request(next: Consumer<in T>, err: Consumer<in Throwable>): Disposable =
        subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(next, err)
