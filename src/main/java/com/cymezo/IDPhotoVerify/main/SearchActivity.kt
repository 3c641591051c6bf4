/*
 * Runs the spec search screen and passes searches to SearchPresenter. It switches between four
 * panels: history (cache_root), hot words, no result and results. A search starts from the
 * keyboard action or from a tapped hot word or history tag. The presenter calls back with words,
 * results and loading state. Hot words and history are loaded once in initEvent, after the list
 * adapter is set up.
 */
package com.cymezo.IDPhotoVerify.main

import android.content.Context
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.base.BaseActivity
import com.cymezo.IDPhotoVerify.main.dialog.TipDialog
import com.cymezo.IDPhotoVerify.util.SpTool
import com.cymezo.IDPhotoVerify.view.SearchEditText

/**
 * Spec search of this generation: type a name or pick a hot word or an earlier search; a found
 * spec opens SpecInfoActivity ("activity_switch" is passed on: 0 check a photo, 1 take one).
 */
class SearchActivity : BaseActivity(), SearchContract.IView {

    /**
     * Created in initEvent; setPresenter is left empty.
     */
    private lateinit var searchPresenter: SearchPresenter
    private lateinit var searchEditText: SearchEditText

    override fun getView(): Int = R.layout.activity_spec_search

    override fun setPresenter(presenter: SearchPresenter) {
    }

    override fun initUI() {
        // Kept as a field so clearSearchView and showSearchWord can reach it.
        searchEditText = findViewById(R.id.search_edit_text)
        val specList = findViewById<RecyclerView>(R.id.spec_list_view)
        specList.layoutManager = LinearLayoutManager(this)
        specList.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
    }

    override fun initEvent() {
        searchPresenter = SearchPresenter(this)
        searchPresenter.initRVAdapter(findViewById(R.id.spec_list_view))
        searchPresenter.loadHotSearch()
        searchPresenter.loadCacheSearch()

        searchEditText.setOnSearchClickListener(object : SearchEditText.OnSearchClickListener {
            override fun onSearchClick(view: View) {
                // Searches the text as typed; nothing is trimmed here.
                searchPresenter.searchSpec(searchEditText.text.toString())
            }
        })
        searchEditText.setOnForkClickListener(object : SearchEditText.OnForkClickListener {
            override fun onForkClick() {
                // 清空输入后回到热词和历史
                setVisible(R.id.cache_root, !searchPresenter.cacheIsEmpty())
                setVisible(R.id.hot_word_root, true)
                setVisible(R.id.error_root, false)
                setVisible(R.id.result_layout, false)
            }
        })
        searchEditText.setOnTextChangeListener(object : SearchEditText.OnTextChangeListener {
            override fun onTextChange(arg0: Editable) {
                // The tip over the field shows only while the input is empty.
                setVisible(R.id.tv_search_tip, TextUtils.isEmpty(arg0.toString()))
            }
        })
        findViewById<TextView>(R.id.tv_search_tip).setOnClickListener { searchPresenter.openSearchDialog() }
        findViewById<View>(R.id.iv_delete_cache).setOnClickListener {
            searchPresenter.deleteCache()
            // The history panel is hidden at once after deleteCache, without waiting for a reload.
            setVisible(R.id.cache_root, false)
        }
        // 搜索提示在选择「不再提示」之前每次进入都弹出
        if (SpTool(this).searchDialog == 1) {
            searchPresenter.openSearchDialog()
        }
    }

    override fun onStop() {
        super.onStop()
        // Cancels the presenter's pending requests whenever the screen stops.
        searchPresenter.unSubscribe()
    }

    /**
     * Uses VISIBLE or GONE, never INVISIBLE, so hidden panels take no space.
     */
    private fun setVisible(id: Int, visible: Boolean) {
        findViewById<View>(id).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Removes the old tags first, so a second call replaces them rather than adding to them.
     * Padding is 8 dp vertical and 16 dp horizontal, with 8 dp between tags; density 2.0 gives 16
     * and 32 px.
     */
    private fun fillWords(containerId: Int, words: List<String>) {
        val container = findViewById<LinearLayout>(containerId)
        container.removeAllViews()
        val padding = (8 * resources.displayMetrics.density).toInt()
        for (word in words) {
            val tag = TextView(this)
            tag.text = word
            tag.gravity = Gravity.CENTER
            tag.setPadding(padding * 2, padding, padding * 2, padding)
            tag.setBackgroundResource(R.drawable.search_word_bg)
            tag.setTextColor(resources.getColor(R.color.text_black_grey))
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.rightMargin = padding
            // A tapped tag searches its word directly.
            tag.setOnClickListener { searchPresenter.searchSpec(word) }
            container.addView(tag, params)
        }
    }

    override fun showLoading() {
        showBaseProgress()
    }

    override fun hideLoading() {
        dismissBaseProgress()
    }

    override fun clearSearchView() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard before clearing the text.
        imm.hideSoftInputFromWindow(searchEditText.windowToken, 0)
        searchEditText.text?.clear()
    }

    override fun showSearchWord(word: String) {
        searchEditText.setText(word)
        // Puts the cursor after the word, at 4 for a four-letter word.
        Selection.setSelection(searchEditText.text, word.length)
    }

    /**
     * No match: the error panel shows above the hot words and history is hidden.
     */
    override fun showEmptyResult() {
        setVisible(R.id.cache_root, false)
        setVisible(R.id.error_root, true)
        setVisible(R.id.hot_word_root, true)
        setVisible(R.id.result_layout, false)
    }

    override fun showResult() {
        setVisible(R.id.cache_root, false)
        setVisible(R.id.error_root, false)
        setVisible(R.id.hot_word_root, false)
        setVisible(R.id.result_layout, true)
    }

    /**
     * A failed search restores the starting panels instead of the no-result panel.
     */
    override fun showError() {
        setVisible(R.id.cache_root, !searchPresenter.cacheIsEmpty())
        setVisible(R.id.error_root, false)
        setVisible(R.id.hot_word_root, true)
        setVisible(R.id.result_layout, false)
    }

    override fun showCacheWords(words: List<String>) {
        fillWords(R.id.cache_tag_layout, words)
        // History stays hidden while results or the no-result panel are up, even when new words
        // arrive.
        val resultShown = findViewById<View>(R.id.result_layout).visibility == View.VISIBLE
                || findViewById<View>(R.id.error_root).visibility == View.VISIBLE
        setVisible(R.id.cache_root, words.isNotEmpty() && !resultShown)
    }

    override fun showHotWords(words: List<String>) {
        fillWords(R.id.hotword_tag_layout, words)
    }

    override fun showSearchDialog() {
        // The tag check keeps a second tip dialog from stacking on one already shown.
        if (supportFragmentManager.findFragmentByTag("search_dialog") == null) {
            TipDialog.newInstance().show(supportFragmentManager, "search_dialog")
        }
    }
}
