/*
 * Runs the spec search screen. initEvent creates the presenter, gives it the result list, sets the
 * tag listeners, then loads the cached and hot words. Every way to search goes through search():
 * the button, the keyboard action, the Enter key and a tag tap. search() hides the keyboard and
 * calls searchSpec. The presenter answers through the show methods, which switch between the
 * history, error and result areas.
 */
package com.cymezo.institute.view.activity

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.institute.R
import com.cymezo.institute.view.Tag.FlowTagLayout
import com.cymezo.institute.view.Tag.OnTagClickListener
import com.cymezo.institute.view.base.BaseActivity

/**
 * Spec search. The "search_switch" extra (read by SearchPresenter) decides what a chosen spec
 * does: 0 compliance check, 1 camera, -1/-2 hand the spec back as the "specInfo" result.
 */
class SearchActivity : BaseActivity(), SearchContract.IView {

    private lateinit var searchPresenter: SearchPresenter
    private lateinit var etSearch: EditText
    private lateinit var cacheTagLayout: FlowTagLayout
    private lateinit var hotTagLayout: FlowTagLayout
    private lateinit var layoutHistory: View
    private lateinit var layoutCache: View
    private lateinit var layoutError: View
    private lateinit var rvResult: RecyclerView

    override fun getView(): Int = R.layout.activity_search

    override fun initUI() {
        etSearch = findViewById(R.id.et_search)
        cacheTagLayout = findViewById(R.id.cache_tag_layout)
        hotTagLayout = findViewById(R.id.hot_tag_layout)
        layoutHistory = findViewById(R.id.layout_history)
        layoutCache = findViewById(R.id.layout_cache)
        layoutError = findViewById(R.id.layout_error)
        rvResult = findViewById(R.id.rv_search_result)
    }

    override fun initEvent() {
        searchPresenter = SearchPresenter(this)
        // The list gets its adapter before any search can fill it.
        searchPresenter.initRVAdapter(rvResult)
        // The tag listeners are set first: reloadData attaches clicks only when one is set.
        cacheTagLayout.setOnTagClickListener(OnTagClickListener { parent, position ->
            search(parent.lists[position])
        })
        // Hot and cached tags both search the tapped word exactly as it is listed.
        hotTagLayout.setOnTagClickListener(OnTagClickListener { parent, position ->
            search(parent.lists[position])
        })
        searchPresenter.loadCacheSearch()
        searchPresenter.loadHotSearch()

        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            search(etSearch.text.toString())
        }
        // Covers both the keyboard's search action and a hardware Enter. Only ACTION_DOWN counts,
        // so one Enter press searches once. Returning true consumes the event.
        etSearch.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            ) {
                search(etSearch.text.toString())
                true
            } else {
                false
            }
        }
        findViewById<View>(R.id.iv_delete_cache).setOnClickListener {
            searchPresenter.deleteCache()
            // The shown tags are emptied at once with an empty list, after the presenter deletes
            // the cache.
            showCacheTag(listOf())
        }
    }

    private fun search(keyWord: String) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Closes the keyboard before the search starts, so the results are not hidden behind it.
        imm.hideSoftInputFromWindow(etSearch.windowToken, 0)
        searchPresenter.searchSpec(keyWord)
    }

    override fun showCacheTag(cacheList: List<String>) {
        // The cache is wrapped in a new ArrayList before it goes to the tag layout.
        cacheTagLayout.lists = ArrayList(cacheList)
        cacheTagLayout.reloadData()
        // Visibility follows the presenter's cacheIsEmpty, not the size of cacheList.
        layoutCache.visibility = if (searchPresenter.cacheIsEmpty()) View.GONE else View.VISIBLE
    }

    override fun showHistory(hotWordList: List<String>) {
        hotTagLayout.lists = hotWordList
        hotTagLayout.reloadData()
    }

    override fun showHistoryFlow() {
        layoutHistory.visibility = View.VISIBLE
        // History stays visible with the error message hidden. The error flow below shows both
        // history and the error.
        layoutError.visibility = View.GONE
        rvResult.visibility = View.GONE
    }

    override fun showErrorFlow() {
        layoutHistory.visibility = View.VISIBLE
        layoutError.visibility = View.VISIBLE
        rvResult.visibility = View.GONE
    }

    /**
     * Results replace both the history and the error area.
     */
    override fun showResultList() {
        layoutHistory.visibility = View.GONE
        layoutError.visibility = View.GONE
        rvResult.visibility = View.VISIBLE
    }

    override fun showSearchText(text: String) {
        etSearch.setText(text)
        // Puts the cursor after the filled-in text.
        etSearch.setSelection(text.length)
    }

    override fun showProgress() {
        showBaseProgressBar()
    }

    override fun dismissProgress() {
        dismissBaseProgressBar()
    }

    override fun setPresenter(presenter: SearchPresenter) {
    }

    override fun onDestroy() {
        // Called before super.onDestroy so the presenter is released while the activity still
        // exists.
        searchPresenter.unSubscribe()
        super.onDestroy()
    }
}
