package com.cymezo.institute.view.activity

import androidx.recyclerview.widget.RecyclerView
import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.institute.view.base.BaseView

/**
 * Spec search (SearchActivity and SearchPresenter): hot words, the local search history and the
 * result list.
 */
class SearchContract {

    interface IView : BaseView<SearchPresenter> {
        /** Shows the local search history as tags. */
        fun showCacheTag(cacheList: List<String>)

        /** Shows the hot search words as tags. */
        fun showHistory(hotWordList: List<String>)

        /** Shows the history and hot words instead of results. */
        fun showHistoryFlow()

        /** Shows that the search found nothing. */
        fun showErrorFlow()

        fun showResultList()

        /** Puts the searched keyword into the search box. */
        fun showSearchText(text: String)

        fun showProgress()

        fun dismissProgress()
    }

    interface Presenter : BasePresenter {
        fun deleteCache()

        fun cacheIsEmpty(): Boolean

        fun loadHotSearch()

        fun initRVAdapter(recyclerView: RecyclerView)

        fun loadCacheSearch()

        fun searchSpec(keyWord: String)
    }
}
