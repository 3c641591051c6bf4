/*
 * Runs a search screen: a keyword goes to HttpFactory.listSpecs, the results refill a list shown
 * by a RecyclerView adapter, and tapping a result opens SpecInfoActivity. Every finished request,
 * whether it succeeds or fails, moves the keyword to the front of a search history that is saved
 * through SpTool and shown again by the view. The history drops its last entry once it passes ten
 * words. Hot words come from a JSON string array, or from the cache_word string array resource
 * when that string is empty. initRVAdapter has to run before a search returns results, and
 * unSubscribe clears all pending requests held in one CompositeDisposable.
 */
package com.cymezo.IDPhotoVerify.main

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.alibaba.fastjson.JSON
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.adapter.SpecsRecyclerAdapter
import com.cymezo.IDPhotoVerify.adapter.base.RecyclerItemClickListener
import com.cymezo.IDPhotoVerify.http.HttpFactory
import com.cymezo.IDPhotoVerify.http.cacheExecutor
import com.cymezo.IDPhotoVerify.http.openSwitch
import com.cymezo.IDPhotoVerify.http.subscribeOnNextConsumerWithUmeng
import com.cymezo.IDPhotoVerify.model.CountClick
import com.cymezo.IDPhotoVerify.model.bean.Spec
import com.cymezo.IDPhotoVerify.model.bean.SpecBean
import com.cymezo.IDPhotoVerify.util.LogUtil
import com.cymezo.IDPhotoVerify.tool.ListViewHelper
import com.cymezo.IDPhotoVerify.util.SpTool
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.io.Serializable

class SearchPresenter(private val mView: SearchContract.IView) : SearchContract.Presenter {


    /**
     * The view is assumed to be a SearchActivity. It serves as the Context, supplies the intent
     * and starts activities.
     */
    private val mContext: SearchActivity = mView as SearchActivity
    private val mCompositeDisposable: CompositeDisposable = CompositeDisposable()
    private val spTool: SpTool = SpTool(mContext)
    private var mAdapter: SpecsRecyclerAdapter? = null
    /**
     * The same list instance is handed to the adapter, so it is refilled in place rather than
     * replaced.
     */
    private val lists: MutableList<Spec> = mutableListOf()

    private var cacheLists: MutableList<String> = mutableListOf()
    private var hotWordLists: MutableList<String> = mutableListOf()
    /**
     * Read from the launching intent under the openSwitch key, 0 when absent, and passed on
     * unchanged to SpecInfoActivity.
     */
    private var checkOrTake: Int = mContext.intent.getIntExtra(openSwitch, 0)


    override fun searchSpec(keyWords: String) {
        // Only the empty string is rejected here. A string of spaces goes on to searchSpecs, which
        // rejects it only after updating the view.
        if (!keyWords.isEmpty()) {
            searchSpecs(keyWords)
        } else {
            LogUtil.ToastUtil.showToast("请先输入关键词")
        }
    }

    private fun searchSpecs(keyWord: String) {
        if (ListViewHelper.isNetworkAvailable(mContext)) {
            mView.showLoading()
            mView.clearSearchView()
            mView.showSearchWord(keyWord)
            // only control characters and spaces count as blank here
            if (keyWord.trim { it <= ' ' }.isEmpty()) {
                mView.hideLoading()
                LogUtil.ToastUtil.showToast("请输入有效内容")
                return
            }
            val disposable = HttpFactory.listSpecs(
                    keyWord,
                    Consumer { bean ->
                        mView.hideLoading()
                        // The keyword enters the history even when the result turns out empty or
                        // null.
                        opCacheWord(keyWord)
                        bean?.specs?.let {
                            lists.clear()
                            lists.addAll(it)
                            if (lists.size == 0) {
                                mView.showEmptyResult()
                            } else {
                                mView.showResult()
                                // mAdapter is set only by initRVAdapter; if a search returns
                                // results before that, this throws.
                                mAdapter!!.notifyDataSetChanged()
                            }
                        } ?: run {
                            // Reached when bean or its specs is null; the list keeps its previous
                            // contents.
                            mView.showError()
                            LogUtil.ToastUtil.showToast("无法连接到服务器，请重试")
                        }
                    },
                    Consumer {
                        mView.hideLoading()
                        opCacheWord(keyWord)
                        mView.showError()
                        LogUtil.ToastUtil.showToast("无法连接到服务器，请重试")
                    }
            )
            mCompositeDisposable.add(disposable)
        } else {
            LogUtil.ToastUtil.showToast("未检测到网络")
        }
    }

    override fun cacheIsEmpty() = cacheLists.isEmpty()

    private fun opCacheWord(keyWord: String) {
        // Collects every index holding keyWord. For example, history [a, b, c] with keyword b
        // gives [1]; removing it and inserting at 0 yields [b, a, c].
        val set = mutableListOf<Int>()
        cacheLists.forEachIndexed { index, s ->
            if (s == keyWord) {
                set.add(index)
            }
        }
        set.forEach {
            cacheLists.removeAt(it)
        }
        cacheLists.add(0, keyWord)
        // Only one entry is dropped, so an eleventh word pushes out the oldest.
        if (cacheLists.size > 10) {
            cacheLists.removeAt(cacheLists.size - 1)
        }
        // Persist and redisplay after each change so storage and screen agree.
        spTool.cacheSearchWord = cacheLists
        mView.showCacheWords(cacheLists)
    }

    override fun initRVAdapter(recyclerView: RecyclerView) {
        mAdapter = SpecsRecyclerAdapter(
                mContext,
                lists
        ).also {
            it.setOnItemClickListener(object : RecyclerItemClickListener {
                override fun OnRecyclerItemClick(view: View, position: Int) {
                    MobclickAgent.onEvent(mContext, CountClick.search.key)
                    val intent = Intent(mContext, SpecInfoActivity::class.java).also {
                        // position indexes the shared list; the spec is sent as the Serializable
                        // extra "spec".
                        it.putExtra("spec", lists[position] as Serializable)
                        it.putExtra(openSwitch, checkOrTake)
                    }
                    mContext.startActivity(intent)
                }
            })
        }

        recyclerView.adapter = mAdapter
    }


    override fun loadHotSearch() {
        // Emits the fixed string "hot_search". The consumer treats a null or empty string as
        // absent and falls back to the cache_word resource; otherwise it parses the string as a
        // JSON array of strings.
        val disposable = Observable.just("hot_search")
                .subscribeOnNextConsumerWithUmeng(
                        cacheExecutor,
                        Consumer<String> { str ->
                            hotWordLists = if (str == null || str.isEmpty()) {
                                mContext.resources.getStringArray(R.array.cache_word).toMutableList()
                            } else {
                                JSON.parseArray(str, String::class.java)
                            }
                            mView.showHotWords(hotWordLists)
                        },
                        Consumer<Throwable> {
                            LogUtil.ToastUtil.showToast("服务器连接异常")
                        }
                )
        mCompositeDisposable.add(disposable)


    }

    override fun loadCacheSearch() {
        // Replaces the in-memory history with a mutable copy of whatever SpTool holds.
        cacheLists = spTool.cacheSearchWord.toMutableList()
        mView.showCacheWords(cacheLists)
    }

    override fun openSearchDialog() {
        mView.showSearchDialog()
    }

    override fun deleteCache() {
        // Empties both the stored and the in-memory history; the view is not told here.
        spTool.cacheSearchWord = listOf()
        cacheLists.clear()

    }


    override fun subscribe() {
    }

    override fun unSubscribe() {
        // clear() disposes pending requests but leaves the container usable, so later searches can
        // add to it again.
        mCompositeDisposable.clear()
    }

}
