/*
 * Shows the file names carried by the Result extra in a scrolling zoom carousel and tracks which
 * one sits at the centre. A scroll listener folds the settled centre position back into the list
 * with a modulo, stores it in position, and redraws a row of six background buttons so the
 * matching one stands out. Both action buttons read position and pass the Result, that index and a
 * URL ending in the selected file name to the next screen. setupRecyclerView swaps in the Result's
 * file list, which the scroll listener and both buttons then index into.
 */
package com.cymezo.IDPhotoVerify.main;

import android.content.Intent;
import android.graphics.RectF;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.adapter.PrintPreviewRecyclerViewAdapter;
import com.cymezo.IDPhotoVerify.base.BaseActivity;
import com.cymezo.IDPhotoVerify.model.bean.Result;
import com.cymezo.IDPhotoVerify.model.bean.Spec;
import com.cymezo.IDPhotoVerify.util.ConfigHelper;
import com.cymezo.IDPhotoVerify.util.DensityTool;
import com.cymezo.IDPhotoVerify.util.LogUtil;
import com.cymezo.institute.view.recyclerviewHelper.CenterScrollListener;
import com.cymezo.IDPhotoVerify.view.recyclerview.ScrollZoomLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class BJHuanbeijing extends BaseActivity {
    /**
     * Starts empty and is replaced by the Result's list in setupRecyclerView, so every later
     * lookup uses that list.
     */
    private List<String> fileNames = new ArrayList<>();
    /**
     * Index into fileNames of the item last centred by a scroll; stays 0 until the first scroll
     * settles, matching updateBackgroundButtons(0) in initUI.
     */
    private int position = 0;
    /**
     * Read once from the "result" extra and forwarded unchanged by both buttons.
     */
    private Result result;
    private RecyclerView recyclerView;
    private Spec spec;
    private ConfigHelper helper;
    Button cutButton;
    Button nextButton;
    boolean hasPermission;
    PrintPreviewRecyclerViewAdapter adapter;
    /**
     * Set when a tapped item was not yet centred, so the scroll listener can finish the selection
     * once scrolling stops.
     */
    private boolean pendingScroll;
    @Override
    public int getView() {
        return R.layout.bj_huanbeijing;
    }
    @Override
    public void initUI() {
        helper = new ConfigHelper(this);
        hasPermission = helper.hasPermission();
        // setupRecyclerView reads the file names and sizes from this object, so the launching
        // Intent is expected to carry it.
        result = (Result) this.getIntent().getSerializableExtra("result");
        recyclerView = (RecyclerView) findViewById(R.id.rv_preview_print);
        nextButton = (Button) findViewById(R.id.button1);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // back_number and the URL both come from position, so the next screen gets the
                // item centred by the last settled scroll.
                Intent intent = new Intent(BJHuanbeijing.this, PaymentActivity1.class);
                intent.putExtra("result", result);
                intent.putExtra("back_number", position);
                intent.putExtra("url", "http://api.app-backend.example/api/V5/take_change_pic/" + fileNames.get(position));

                startActivity(intent);
            }
        });
        cutButton = (Button)findViewById(R.id.button);
        cutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same extras as the other button; only the target Activity differs.
                Intent intent = new Intent(BJHuanbeijing.this, Caijian.class);
                intent.putExtra("result", result);
                intent.putExtra("back_number", position);
                intent.putExtra("url", "http://api.app-backend.example/api/V5/take_change_pic/" + fileNames.get(position));
                startActivity(intent);
            }
        });
        setupRecyclerView();
        updateBackgroundButtons(0);
    }

    @Override
    public void initEvent() {

    }

    /**
     * Wires the carousel: the layout manager, an adapter over the Result's names and sizes, a tap
     * handler that scrolls the tapped item to the centre, and a scroll listener that turns the
     * settled centre into the selection.
     */
    private void setupRecyclerView() {
        fileNames = result.getFile_name_list();
        final List<Integer> size = result.getSize();
        DensityTool displayHelper = new DensityTool(BJHuanbeijing.this);
        final ScrollZoomLayoutManager layoutManager = new ScrollZoomLayoutManager(this, displayHelper.dip2px(46.0F), true);
        recyclerView.setLayoutManager(layoutManager);
        adapter=new PrintPreviewRecyclerViewAdapter(this,fileNames,size,recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new PrintPreviewRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String item, int originPosition, int pos) {
                LogUtil.log("onclick---" + originPosition + "---" + layoutManager.getCurrentPosition());
                recyclerView.smoothScrollToPosition(originPosition);
                // An item that is already centred is selected at once; otherwise pendingScroll
                // defers selection to the scroll listener.
                if (originPosition == layoutManager.getCurrentPosition()) {
                    onItemSelected(pos);
                } else {
                    // we need wait the scroll end
                    pendingScroll = true;
                }
            }
        });
        recyclerView.addOnScrollListener(new CenterScrollListener(new CenterScrollListener.ScrollStateListener() {
            @Override
            public void scrollStateListener(View centerItemView, int currentPosition) {
                // Folds the centred position into the list's range: with 6 names, a centre of 14
                // gives 14 % 6 = 2, selecting fileNames.get(2) and highlighting btn_bg2.
                int center = currentPosition % fileNames.size();
                adapter.setData(fileNames);
                position = center;
                updateBackgroundButtons(position);
                // Clearing the flag here means a later plain swipe does not trigger a selection.
                if (pendingScroll) {
                    pendingScroll = false;
                    onItemSelected(center);
                }
            }
        }));
        int currentPosition = layoutManager.getCurrentPosition() % fileNames.size();
    }

    /**
     * Gives one of the six buttons its alternate drawable, the name with the doubled digit, and
     * resets the other five. center values 1 to 5 pick the button with that number; any other
     * value, including 0, negatives and anything above 5, picks btn_bg0. For center 3, btn_bg3
     * gets yuan33 and the rest get yuan, yuan1, yuan2, yuan4 and yuan5.
     */
    void updateBackgroundButtons(int center) {
        if (center == 1) {
            ((Button) findViewById(R.id.btn_bg0)).setBackgroundResource(R.drawable.yuan);
            ((Button) findViewById(R.id.btn_bg1)).setBackgroundResource(R.drawable.yuan11);
            ((Button) findViewById(R.id.btn_bg2)).setBackgroundResource(R.drawable.yuan2);
            ((Button) findViewById(R.id.btn_bg3)).setBackgroundResource(R.drawable.yuan3);
            ((Button) findViewById(R.id.btn_bg4)).setBackgroundResource(R.drawable.yuan4);
            ((Button) findViewById(R.id.btn_bg5)).setBackgroundResource(R.drawable.yuan5);
        }else if (center == 2){
            ((Button)findViewById(R.id.btn_bg0)).setBackgroundResource(R.drawable.yuan);
            ((Button)findViewById(R.id.btn_bg1)).setBackgroundResource(R.drawable.yuan1);
            ((Button)findViewById(R.id.btn_bg2)).setBackgroundResource(R.drawable.yuan22);
            ((Button)findViewById(R.id.btn_bg3)).setBackgroundResource(R.drawable.yuan3);
            ((Button)findViewById(R.id.btn_bg4)).setBackgroundResource(R.drawable.yuan4);
            ((Button)findViewById(R.id.btn_bg5)).setBackgroundResource(R.drawable.yuan5);
        } else if (center == 3) {
            ((Button)findViewById(R.id.btn_bg0)).setBackgroundResource(R.drawable.yuan);
            ((Button)findViewById(R.id.btn_bg1)).setBackgroundResource(R.drawable.yuan1);
            ((Button)findViewById(R.id.btn_bg2)).setBackgroundResource(R.drawable.yuan2);
            ((Button)findViewById(R.id.btn_bg3)).setBackgroundResource(R.drawable.yuan33);
            ((Button)findViewById(R.id.btn_bg4)).setBackgroundResource(R.drawable.yuan4);
            ((Button)findViewById(R.id.btn_bg5)).setBackgroundResource(R.drawable.yuan5);
        } else if (center == 4) {
            ((Button)findViewById(R.id.btn_bg0)).setBackgroundResource(R.drawable.yuan);
            ((Button)findViewById(R.id.btn_bg1)).setBackgroundResource(R.drawable.yuan1);
            ((Button)findViewById(R.id.btn_bg2)).setBackgroundResource(R.drawable.yuan2);
            ((Button)findViewById(R.id.btn_bg3)).setBackgroundResource(R.drawable.yuan3);
            ((Button)findViewById(R.id.btn_bg4)).setBackgroundResource(R.drawable.yuan44);
            ((Button)findViewById(R.id.btn_bg5)).setBackgroundResource(R.drawable.yuan5);
        } else if (center == 5) {
            ((Button)findViewById(R.id.btn_bg0)).setBackgroundResource(R.drawable.yuan);
            ((Button)findViewById(R.id.btn_bg1)).setBackgroundResource(R.drawable.yuan1);
            ((Button)findViewById(R.id.btn_bg2)).setBackgroundResource(R.drawable.yuan2);
            ((Button)findViewById(R.id.btn_bg3)).setBackgroundResource(R.drawable.yuan3);
            ((Button)findViewById(R.id.btn_bg4)).setBackgroundResource(R.drawable.yuan4);
            ((Button)findViewById(R.id.btn_bg5)).setBackgroundResource(R.drawable.yuan55);
        } else {
            ((Button)findViewById(R.id.btn_bg0)).setBackgroundResource(R.drawable.yuan00);
            ((Button)findViewById(R.id.btn_bg1)).setBackgroundResource(R.drawable.yuan1);
            ((Button)findViewById(R.id.btn_bg2)).setBackgroundResource(R.drawable.yuan2);
            ((Button)findViewById(R.id.btn_bg3)).setBackgroundResource(R.drawable.yuan3);
            ((Button)findViewById(R.id.btn_bg4)).setBackgroundResource(R.drawable.yuan4);
            ((Button)findViewById(R.id.btn_bg5)).setBackgroundResource(R.drawable.yuan5);
        }

    }


    private void onItemSelected(int centerItem) {

    }




    /**
     * The home item closes the screen, and the call still reaches the superclass, whose result is
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds a rectangle from the view's on-screen top-left corner plus its current size: a 100x50
     * view at (20, 300) gives (20, 300, 120, 350).
     */
    public RectF getViewRect(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        return new RectF(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());
    }
}
