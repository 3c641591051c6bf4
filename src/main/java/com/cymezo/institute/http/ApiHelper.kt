package com.cymezo.institute.http

import com.cymezo.institute.model.bean.apiV2.AdverBean
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Requests of the older home page.
 */
class ApiHelper {
    companion object {
        /** the banners of one advert type (e.g. "announcement") */
        @JvmStatic
        fun requestAdvert(type: String, next: Consumer<AdverBean>, err: Consumer<Throwable>): Disposable =
                HttpServiceProvider.apiService().advert(type).request(next, err)
    }
}
