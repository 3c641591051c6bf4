/*
 * Search screen for specs. onStart fills one tag layout with hot words from a remote configuration
 * value and another with recent search words kept in local storage. Tapping a tag or the search
 * action calls search, which puts the word into the edit text, requests matching specs through
 * Retrofit, records the word as a recent search, and switches four panels: recent words, hot
 * words, no-result and result list. The specs list is the same instance the adapter shows, so
 * search refills it in place and then notifies the adapter. Tapping a result opens
 * SpecInfoActivity with that spec and the activity_switch value passed through.
 */
package com.cymezo.IDPhotoVerify.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.activity.base.BaseActivity;
import com.cymezo.IDPhotoVerify.adapter.SpecsRecyclerAdapter;
import com.cymezo.IDPhotoVerify.adapter.base.RecyclerItemClickListener;
import com.cymezo.IDPhotoVerify.network.ApiClient;
import com.cymezo.IDPhotoVerify.network.ApiService;
import com.cymezo.IDPhotoVerify.fragment.CustomDialog;
import com.cymezo.IDPhotoVerify.dialog.LoadingDialog;
import com.cymezo.IDPhotoVerify.model.bean.Spec;
import com.cymezo.IDPhotoVerify.model.bean.SpecBean;
import com.cymezo.IDPhotoVerify.tool.ListViewHelper;
import com.cymezo.IDPhotoVerify.util.LogUtil;
import com.cymezo.IDPhotoVerify.util.SpTool;
import com.cymezo.IDPhotoVerify.view.SearchEditText;
import com.cymezo.institute.view.Tag.FlowTagLayout;
import com.cymezo.institute.view.Tag.OnTagClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

public class SearchActivity extends BaseActivity implements View.OnTouchListener, SearchEditText.OnForkClickListener, SearchEditText.OnSearchClickListener, SearchEditText.OnTextChangeListener, OnTagClickListener {

    private LinearLayout rootLayout;
    private LinearLayout resultLayout;
    private LinearLayout cacheRoot;
    private RelativeLayout errorRoot;
    private LinearLayout hotWordRoot;
    private RecyclerView specListView;
    private SearchEditText searchEditText;
    private FlowTagLayout hotWordTagLayout;
    private FlowTagLayout cacheTagLayout;
    private TextView searchTip;
    private LoadingDialog searchState;
    /**
     * Shared with specAdapter; it must be cleared and refilled, never reassigned, or the adapter
     * would keep showing the old list.
     */
    private List<Spec> specs;
    /**
     * Comes from the remote configuration or, when that is empty, from a resource array; tag
     * positions index into it.
     */
    private List<String> hotWords;
    /**
     * At most 10 recent words, newest first, persisted through cacheStore and bound to
     * cacheTagLayout as the same list instance.
     */
    private List<String> cacheWords;

    private SpecsRecyclerAdapter specAdapter;
    private SpTool cacheStore;

    /**
     * Read from the launching intent and forwarded unchanged to SpecInfoActivity.
     */
    private int activitySwitch = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_older);
        setProgressMessage("正在努力加载中...");

        activitySwitch = getIntent().getIntExtra("activity_switch", 0);

        // A single dialog instance, shown either by tapping the tip or from onResume.
        searchState = LoadingDialog.newInstance();
        cacheStore = new SpTool(this);

        specs = new ArrayList<>();

        // findViews must come before initListeners, since the listeners are attached to the views
        // it looks up.
        findViews();

        initListeners();

    }

    private void initListeners() {
        //设置LinearLayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        specListView.setLayoutManager(new LinearLayoutManager(this));
        //添加android自带的分割线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.divider_search_list));
        specListView.addItemDecoration(dividerItemDecoration);
        specAdapter = new SpecsRecyclerAdapter(this, specs);
        specAdapter.setOnItemClickListener(new RecyclerItemClickListener() {
            @Override
            public void OnRecyclerItemClick(View view, int position) {
                Intent i = new Intent(SearchActivity.this, SpecInfoActivity.class);
                // position indexes specs, the list the adapter draws from; Spec is cast to
                // Serializable to travel as an intent extra.
                i.putExtra("spec", (Serializable) specs.get(position));
                i.putExtra("activity_switch", activitySwitch);
                startActivity(i);
            }
        });
        specListView.setAdapter(specAdapter);

        searchTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isShowing check avoids showing the same dialog fragment twice.
                if (searchState != null && !searchState.isShowing()) {
                    searchState.show(getSupportFragmentManager(), "");
                }
            }
        });


        //设置观察者事件
        rootLayout.setOnTouchListener(this);
        searchEditText.setOnSearchClickListener(this);
        searchEditText.setOnForkClickListener(this);
        searchEditText.setOnTextChangeListener(this);

        hotWordTagLayout.setOnTagClickListener(this);
        cacheTagLayout.setOnTagClickListener(this);
    }

    private void findViews() {

        rootLayout = (LinearLayout) findViewById(R.id.search_activity_root);
        resultLayout = (LinearLayout) findViewById(R.id.result_layout);
        cacheRoot = (LinearLayout) findViewById(R.id.cache_root);
        errorRoot = (RelativeLayout) findViewById(R.id.error_root);
        hotWordRoot = (LinearLayout) findViewById(R.id.hot_word_root);
        specListView = (RecyclerView) findViewById(R.id.spec_list_view);
        searchEditText = (SearchEditText) findViewById(R.id.search_edit_text);
        searchTip = (TextView) findViewById(R.id.tv_search_tip);
        hotWordTagLayout = (FlowTagLayout) findViewById(R.id.hotword_tag_layout);
        cacheTagLayout = (FlowTagLayout) findViewById(R.id.cache_tag_layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reads the hot_search configuration value on an io thread and handles it on the main
        // thread; a non-empty value is parsed as a JSON array of strings, while null or empty
        // falls back to the bundled word array.
        Observable.just("hot_search")
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        return com.umeng.onlineconfig.OnlineConfigAgent.getInstance().getConfigParams(SearchActivity.this, s);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (s != null && s.length() != 0) {
                            hotWords = JSON.parseArray(s, String.class);
                        } else {
                            hotWords = Arrays.asList(getResources().getStringArray(R.array.cache_word));
                        }
                        hotWordTagLayout.setLists(hotWords);
                        hotWordTagLayout.reloadData();
                    }
                });


        // Recent words are reloaded from storage on every start, and the tag layout is rebound to
        // that list.
        cacheWords = cacheStore.getCacheSearchWord();

        cacheTagLayout.setLists(cacheWords);

        // The recent panel stays hidden when there are no words or when the result or no-result
        // panel is showing, so coming back from a detail screen does not cover the results.
        if (cacheWords == null || cacheWords.size() == 0 || resultLayout.getVisibility() == View.VISIBLE || errorRoot.getVisibility() == View.VISIBLE) {
            cacheRoot.setVisibility(View.GONE);
        } else {
            cacheRoot.setVisibility(View.VISIBLE);
            cacheTagLayout.reloadData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After one second on the main thread, the dialog is added only if the stored flag equals
        // 1 and it has not been dismissed; commitAllowingStateLoss lets the commit go through even
        // if state was saved during the delay.
        Observable.just(searchState)
                .delay(1000, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LoadingDialog>() {
                    @Override
                    public void accept(LoadingDialog searchState) throws Exception {
                        if (searchState != null && cacheStore.getSearchDialog() == 1 && !searchState.isDismissed()) {
                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                            transaction.add(searchState, "");
                            transaction.commitAllowingStateLoss();
                            transaction.show(searchState);
                        }
                    }
                });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity hides the soft keyboard.
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);  //强制隐藏键盘
        return super.onTouchEvent(event);
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Moves focus off the edit text; returning false leaves the touch unconsumed so other
        // handlers still receive it.
        rootLayout.requestFocus();
        return false;
    }

    @Override
    public void onItemClick(FlowTagLayout parent, int position) {
        // The source layout is matched by identity, and position indexes the list that was bound
        // to that layout.
        if (parent == cacheTagLayout) {
            search(cacheWords.get(position));
        } else if (parent == hotWordTagLayout) {
            search(hotWords.get(position));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home finishes the activity, and the selection is still passed on to super.
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
        }
    }

    //request service search specs
    private void search(final String searchString) {
        // Without a network the method only shows a toast; no panels change and no word is
        // recorded.
        if (!ListViewHelper.isNetworkAvailable(this)) {
            LogUtil.showToast("未检测到网络");
        } else {
            // Progress is shown before the input is validated, so the blank-input branch has to
            // hide it again.
            showProgress();
            // hide soft keyboard
            hideKeyboard(searchEditText);

            searchEditText.requestFocus();

            // Writing the word into the field and moving the selection to its end puts the cursor
            // after the text when the search came from a tag.
            searchEditText.setText(searchString);
            Editable ea = searchEditText.getText();
            Selection.setSelection(ea, ea.length());

            // Whitespace-only input is rejected with a toast and no request is sent.
            if (searchString.trim().isEmpty()) {
                hideProgress();
                LogUtil.showToast("请输入有效内容", Toast.LENGTH_LONG);
            } else {
                ApiClient.getInstance()
                        .create(ApiService.class)
                        .searchSpec(searchString)
                        .enqueue(new retrofit2.Callback<SpecBean>() {
                            @Override
                            public void onResponse(@NonNull Call<SpecBean> call, @NonNull Response<SpecBean> response) {
                                hideProgress();

                                Log.d("API", "" + call.request().url());

                                // The word is recorded on every response, including one with a
                                // null body, and also in onFailure.
                                saveCacheWord(searchString);

                                SpecBean specBean = response.body();
                                // A null body or null spec list is treated like a connection
                                // failure: the recent and hot panels come back and the results are
                                // hidden.
                                if (specBean == null || specBean.getSpecs() == null) {
                                    cacheRoot.setVisibility(View.VISIBLE);
                                    errorRoot.setVisibility(View.GONE);
                                    hotWordRoot.setVisibility(View.VISIBLE);
                                    resultLayout.setVisibility(View.GONE);
                                    LogUtil.showToast("无法连接到服务器，请重试");
                                } else {
                                    specs.clear();
                                    specs.addAll(specBean.getSpecs());
                                    // An empty result shows the no-result panel with the hot words
                                    // underneath.
                                    if (specs.size() == 0) {
                                        cacheRoot.setVisibility(View.GONE);
                                        errorRoot.setVisibility(View.VISIBLE);
                                        hotWordRoot.setVisibility(View.VISIBLE);
                                        resultLayout.setVisibility(View.GONE);
                                    } else {
                                        cacheRoot.setVisibility(View.GONE);
                                        errorRoot.setVisibility(View.GONE);
                                        hotWordRoot.setVisibility(View.GONE);
                                        resultLayout.setVisibility(View.VISIBLE);
                                        specAdapter.notifyDataSetChanged();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(@NonNull Call<SpecBean> call, @NonNull Throwable t) {
                                // Network failure records the word and restores the same panels as
                                // a null response.
                                saveCacheWord(searchString);

                                hideProgress();
                                cacheRoot.setVisibility(View.VISIBLE);
                                errorRoot.setVisibility(View.GONE);
                                hotWordRoot.setVisibility(View.VISIBLE);
                                resultLayout.setVisibility(View.GONE);
                                LogUtil.showToast("无法连接到服务器，请重试");
                            }
                        });

            }
        }
    }

    /**
     * Moves the word to the front, removes its earlier copy and caps the list at 10. For example,
     * [a, b, c] searched with b becomes [a, c] and then [b, a, c]; a new word added to 10 entries
     * makes 11, and the last one is dropped.
     */
    private void saveCacheWord(String searchString) {
        // When storage returned no list, a new one is created and bound to the tag layout so that
        // later reloads show it.
        if (cacheWords == null) {
            cacheWords = new ArrayList<>();
            cacheTagLayout.setLists(cacheWords);
        }
        //cache words
        for (int i = 0; i < cacheWords.size(); i++) {
            if (cacheWords.get(i).equals(searchString)) {
                cacheWords.remove(i);
            }
        }
        cacheWords.add(0, searchString);
        if (cacheWords.size() > 10) {
            cacheWords.remove(cacheWords.size() - 1);
        }
        // The whole list is written back to storage after every recorded search.
        cacheStore.setCacheSearchWord(cacheWords);
        cacheTagLayout.reloadData();
    }


    @Override
    public void onSearchClick(View v) {
        String editText = searchEditText.getText().toString();
        if (editText.trim().equals("")) {
            // Blank input is replaced by a fixed default query string before searching.
            editText = "413";
        }
        search(editText);
    }

    @Override
    public void onForkClick() {
        // The clear action returns to the start state: recent words show only if there are some,
        // hot words show, and results and no-result are hidden.
        if (cacheWords == null || cacheWords.size() == 0) {
            cacheRoot.setVisibility(View.GONE);
        } else {
            cacheRoot.setVisibility(View.VISIBLE);
        }
        hotWordRoot.setVisibility(View.VISIBLE);
        errorRoot.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
    }

    public void deleteCache(View v) {
        // Asks for confirmation before clearing the recent words.
        CustomDialog cdc = CustomDialog.newInstance(
                "",
                "",
                0);
        cdc.setListener(new CustomDialog.OnDialogActionListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                // Storage gets a new empty list, while the in-memory list is cleared in place so
                // the tag layout bound to it empties on reload.
                cacheStore.setCacheSearchWord(new ArrayList<String>());

                cacheWords.clear();

                cacheTagLayout.reloadData();
                cacheRoot.setVisibility(View.GONE);
            }
        });
        cdc.show(getSupportFragmentManager(), "search_dialog");
    }

    @Override
    public void onTextChange(Editable s) {
        // The tip is visible only while the field is empty.
        if (TextUtils.isEmpty(s.toString())){
            searchTip.setVisibility(View.VISIBLE);
        } else {
            searchTip.setVisibility(View.GONE);
        }
    }
}
