/*
 * Holds the welcome screen for a fixed delay, then opens the home screen and finishes the welcome
 * activity. The delay runs on an IO thread, and its completion arrives on the main thread.
 */
package com.cymezo.institute.view.activity

import android.content.Intent

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class WelcomePresenter(private val mView: WelcomeContract.IView) : WelcomeContract.Presenter {

    private lateinit var mCompositeDisposable : CompositeDisposable
    private var mContext: WelcomeActivity

    init {
        // The view must be a WelcomeActivity, or this cast throws; it is also used to start and
        // finish activities.
        this.mContext = mView as WelcomeActivity
        this.mCompositeDisposable = CompositeDisposable()
    }

    override fun subscribe() {

        // Wait three seconds on the welcome screen, then open the home screen
        Observable.empty<Any>()
                .delay(3000L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {

                    override fun onNext(value: Any) {

                    }
                    override fun onSubscribe(d: Disposable) {
                        // Keeping the subscription here lets unSubscribe cancel the pending
                        // switch.
                        mCompositeDisposable.add(d)
                    }
                    override fun onError(e: Throwable) {
                    }
                    // An empty stream emits no items, so completion after the delay is the only
                    // thing that triggers navigation.
                    override fun onComplete() {
                        val intent = Intent(mContext, HomeActivity::class.java)
                        mContext.startActivity(intent)
                        mContext.finish()
                    }
                })
    }

    override fun unSubscribe() {
        // Called before the delay ends, this disposes the timer, so the home screen never opens;
        // the composite stays usable afterwards.
        mCompositeDisposable.clear()
    }

}
