/*
 * Declares what the spec search screen and its presenter call on each other. The view switches
 * panels and shows words. The presenter searches, loads hot words and history, and clears history.
 */
package com.cymezo.IDPhotoVerify.main

import androidx.recyclerview.widget.RecyclerView
import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.IDPhotoVerify.base.BaseView

/**
 * Spec search (SearchActivity): hot words, the search history and the matching specs.
 */
class SearchContract {

    interface IView : BaseView<SearchPresenter> {
        fun showLoading()
        fun hideLoading()
        fun clearSearchView()
        fun showSearchWord(word: String)
        fun showEmptyResult()
        fun showResult()
        fun showError()
        fun showCacheWords(words: List<String>)
        fun showHotWords(words: List<String>)
        fun showSearchDialog()
    }

    interface Presenter : BasePresenter {
        fun searchSpec(keyWords: String)
        /**
         * Lets the view decide whether the history panel shows.
         */
        fun cacheIsEmpty(): Boolean
        fun initRVAdapter(recyclerView: RecyclerView)
        fun loadHotSearch()
        fun loadCacheSearch()
        fun openSearchDialog()
        fun deleteCache()
    }
}
