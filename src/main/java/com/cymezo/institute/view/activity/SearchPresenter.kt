/*
 * Drives a spec search screen: it loads hot keywords and the saved search history, sends keyword
 * searches through ApiClient, and lists the results in a RecyclerView. Search results go into
 * specList, which the adapter shares, so new results appear only after clear/addAll followed by
 * notifyDataSetChanged. Each search that reaches the network moves its keyword to the front of the
 * history, whether the request succeeds or fails. The history is saved through SpTool and shown
 * through the view. What a tapped result does depends on the "search_switch" intent extra.
 * initRVAdapter must run before a search returns results, and unSubscribe disposes every pending
 * request.
 */
package com.cymezo.institute.view.activity

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.institute.R
import com.cymezo.institute.http.ApiClient
import com.cymezo.institute.model.bean.apiV2.HotSpecsBean
import com.cymezo.institute.model.bean.apiV2.SearchSpecKeyBean
import com.cymezo.institute.model.bean.apiV2.SpecInfoBean
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.util.NetworkUtil
import com.cymezo.institute.util.SpTool
import com.cymezo.institute.view.adapter.specsRecyclerAdapter.RecyclerItemClickListener
import com.cymezo.institute.view.adapter.specsRecyclerAdapter.SpecsRecyclerAdapter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.io.Serializable

class SearchPresenter(private val mView: SearchContract.IView) : SearchContract.Presenter {
    /**
     * The view must be a SearchActivity; any other implementation fails this cast when the
     * presenter is constructed.
     */
    private val mContext: SearchActivity = mView as SearchActivity
    private val mCompositeDisposable = CompositeDisposable()
    private val spTool = SpTool(mContext)
    /**
     * The adapter receives this same list instance in initRVAdapter, so the list is changed in
     * place and never replaced.
     */
    private val specList = mutableListOf<SpecInfoBean>()
    private var mAdapter: SpecsRecyclerAdapter? = null
    /**
     * In-memory copy of the saved history, which stays empty until loadCacheSearch runs.
     */
    private var cacheLists: MutableList<String> = mutableListOf()
    /**
     * Read once at construction, defaulting to 0; it selects what a result tap does in
     * initRVAdapter.
     */
    private var checkOrTake = mContext.intent.getIntExtra("search_switch", 0)
    private var hotWordLists: List<String> = mutableListOf()


    /**
     * Clears both the stored history and the in-memory list, but the tags already shown are not
     * refreshed here.
     */
    override fun deleteCache() {
        spTool.saveSearchHistory(listOf())
        cacheLists.clear()
    }

    // Moves the keyword to the front of the search history, keeping at most 10 entries
    private fun opCacheWord(text: String) {
        // Example: with ["a","b"] and text "b", index 1 is removed, then "b" is inserted at 0,
        // giving ["b","a"].
        val intList = mutableListOf<Int>()
        cacheLists.forEachIndexed { index, s ->
            if (s == text) {
                intList.add(index)
            }
        }
        intList.forEach {
            cacheLists.removeAt(it)
        }

        cacheLists.add(0, text)

        // With 10 entries and a new keyword the size reaches 11, and the last and oldest entry is
        // dropped, leaving 10.
        if (cacheLists.size > 10) {
            cacheLists.removeAt(cacheLists.size - 1)
        }
        spTool.saveSearchHistory(cacheLists)
        mView.showCacheTag(cacheLists)
    }

    override fun subscribe() {
    }

    override fun unSubscribe() {
        // Cancels pending hot-word and search requests, so their callbacks no longer reach the
        // view.
        mCompositeDisposable.dispose()
    }

    /**
     * Reflects only the in-memory list, so it reports true before loadCacheSearch has run.
     */
    override fun cacheIsEmpty(): Boolean {
        if (cacheLists.isEmpty()) {
            return true
        }
        return false
    }

    override fun loadHotSearch() {
        val subscription = ApiClient.getHotSpecs(
                Consumer<HotSpecsBean> {
                    // Falls back to the bundled cache_word array when the code is not 200 or the
                    // list is empty, so the view still receives hot words.
                    if (it != null && it.result!!.isNotEmpty() && 200 == it.code) {
                        hotWordLists = it.result!!
                    } else {
                        hotWordLists = mContext.resources.getStringArray(R.array.cache_word).toList()
                    }
                    mView.showHistory(hotWordLists)
                },
                Consumer<Throwable> {
                    hotWordLists = mContext.resources.getStringArray(R.array.cache_word).toList()
                    mView.showHistory(hotWordLists)
                    ToastUtil.showInfo("获取热门规格失败。使用本地热门规格")
                }
        )
        mCompositeDisposable.add(subscription)
    }

    override fun initRVAdapter(recyclerView: RecyclerView) {
        mAdapter = SpecsRecyclerAdapter(mContext, specList)
        mAdapter!!.setOnItemClickListener(object : RecyclerItemClickListener {
            override fun onRecyclerItemClick(view: View, position: Int) {
                // Modes 0 and 1 open a new screen with the chosen spec. Modes -1 and -2 return it
                // to the caller as the result and close this screen. Any other value ignores the
                // tap.
                when (checkOrTake) {
                    0 -> {
                        val intent = Intent(mContext, DetectionResultActivity::class.java)
                        intent.putExtra("specInfo", specList[position] as Serializable)
                        intent.putExtra("fromWhere", "SpecInfoBean")
                        mContext.startActivity(intent)
                    }

                    1 -> {
                        val intent2 = Intent(mContext, NewCameraActivity::class.java)
                        intent2.putExtra("fromWhere", "search")
                        intent2.putExtra("specInfo", specList[position] as Serializable)
                        mContext.startActivity(intent2)
                    }

                    -1->{
                        val intent1 = Intent()
                        intent1.putExtra("specInfo", specList[position] as Serializable)
                        mContext.setResult(RESULT_OK, intent1)
                        mContext.finish()
                    }
                    -2->{
                        val intent = Intent()
                        intent.putExtra("specInfo",specList[position] as Serializable)
                        mContext.setResult(RESULT_OK,intent)
                        mContext.finish()
                    }
                }


            }
        })
        recyclerView.adapter = mAdapter
    }

    override fun loadCacheSearch() {
        // Replaces the list object rather than filling it, so the history is read fresh from
        // SpTool.
        cacheLists = spTool.loadSearchHistory().toMutableList()
        mView.showCacheTag(cacheLists)
    }

    override fun searchSpec(keyWord: String) {
        if (keyWord.isBlank()) {
            ToastUtil.showWarning("请先输入关键词")
            return
        }

        if (!NetworkUtil.isConnected(mContext)) {
            ToastUtil.showNotice("未检测到网络")
            return
        }
        mView.showSearchText(keyWord)
        mView.showProgress()

        // Slashes are removed from the query sent to the server, while the history keeps the
        // keyword as it was typed.
        val disposable = ApiClient.getSearchSpecKey(keyWord.replace("/", ""),
                Consumer<SearchSpecKeyBean> {
                    // The keyword is recorded before the response code is checked, so failed and
                    // empty searches also enter the history.
                    opCacheWord(keyWord)
                    if (200 == it.code) {
                        // A null result returns to the history flow, while an empty list below
                        // shows the error flow instead.
                        if (it.result == null) {
                            mView.showHistoryFlow()
                            mView.dismissProgress()
                            ToastUtil.showNotice("服务器返回值异常")
                            return@Consumer
                        }
                        specList.clear()
                        specList.addAll(it.result!!)

                        if (specList.size == 0) {
                            mView.showErrorFlow()
                            mView.dismissProgress()
                            ToastUtil.showInfo("服务器返回列表为空")
                            return@Consumer
                        }

                        mView.dismissProgress()
                        mView.showResultList()
                        // Relies on initRVAdapter having created the adapter, because it is
                        // force-unwrapped here.
                        mAdapter!!.notifyDataSetChanged()
                    } else {
                        mView.dismissProgress()
                        ToastUtil.showError("${it.error}")
                    }
                },
                Consumer<Throwable> {
                    // A request error also records the keyword and returns the screen to the
                    // history view.
                    opCacheWord(keyWord)
                    mView.showHistoryFlow()
                    mView.dismissProgress()
                    ToastUtil.showError("无法连接到服务器，请重试")
                })

        mCompositeDisposable.add(disposable)
    }
}
