/*
 * Shows a processed photo result passed in by intent. It picks a print-sheet or a plain preview
 * fragment from the result's is_print flag, and its composing title opens the composing screen for
 * the page the fragment currently shows. A tutorial cover is tied to a preference flag:
 * refreshCover shows it while the flag is set, and tapping its exit text or pressing back clears
 * the flag and hides it. While the cover is visible it swallows every touch.
 */
package com.cymezo.IDPhotoVerify.activity;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.activity.base.BaseActivity;
import com.cymezo.IDPhotoVerify.fragment.PreviewFragment;
import com.cymezo.IDPhotoVerify.fragment.PrintPreviewFragment;
import com.cymezo.IDPhotoVerify.model.bean.Spec;
import com.cymezo.IDPhotoVerify.model.bean.UploadResultBean;
import com.cymezo.IDPhotoVerify.util.LogUtil;
import com.cymezo.IDPhotoVerify.util.SpTool;

/**
 * 文件名: PreviewActivity.java
 * 描　述: 预览界面
 */
public class PreviewActivity extends BaseActivity {
    private UploadResultBean.Result result;
    private Spec spec;
    private SpTool cacheHelper;
    /**
     * Copy of the preference flag; it is re-read before each decision because the cover's touch
     * handler writes the preference directly.
     */
    boolean coverShown;
    private RelativeLayout coverLayout;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        cacheHelper = new SpTool(this);
        coverShown = cacheHelper.getCoverBoolean();
        coverLayout = (RelativeLayout) findViewById(R.id.fl_cover);
        LogUtil.debug("coverBoolean: " + coverShown);

        setupViews();

        showResultFragment();
    }

    /**
     * While the cover flag is set, back only hides the cover and clears the flag; the next back
     * press leaves the screen.
     */
    @Override public void onBackPressed() {
        coverShown = cacheHelper.getCoverBoolean();
        LogUtil.debug("boolean: " + coverShown);
        if (coverShown) {
            cacheHelper.putCoverBoolean(false);
            coverLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    private void setupViews() {
        // Both extras are Serializable; spec's name titles the screen and is passed on to the
        // composing screen.
        result = (UploadResultBean.Result) getIntent().getSerializableExtra("result");
        spec = (Spec) getIntent().getSerializableExtra("spec");
        TextView specText = (TextView) findViewById(R.id.spec_info_title);
        specText.setText(spec.getName());

        final TextView composingTitle = (TextView) findViewById(R.id.composing_title);
        // The composing title shows only when a result exists and its check value is 0.
        if (result != null && result.getCheck() == 0) {
            composingTitle.setVisibility(View.VISIBLE);
        } else {
            composingTitle.setVisibility(View.GONE);
        }
        composingTitle.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Without print URLs, tapping only posts a notice.
                if (result.getUrl_print() == null || result.getUrl_print().size() <= 0) {
                    LogUtil.notice("您选的规格不支持冲印");
                } else {
                    // Stays at page 0 if the container holds neither fragment type.
                    int pageNumber = 0;
                    Fragment fragment =
                            PreviewActivity.this.getSupportFragmentManager().findFragmentById(R.id.fragment_container_preview);
                    if (fragment instanceof PrintPreviewFragment) {
                        LogUtil.debug("PrintPreviewFragment");
                        pageNumber =
                                ((PrintPreviewFragment) fragment).getCurrentPosition();
                    } else if (fragment instanceof PreviewFragment) {
                        LogUtil.debug("PreviewFragment");
                        pageNumber = ((PreviewFragment) fragment).getCurrentPosition();
                    }
                    //Intent
                    Intent intent = new Intent(PreviewActivity.this, ComposingActivity.class);
                    intent.putExtra("order_id_print", result.getOrder_id_print());
                    intent.putExtra("serial_number", result.getSerial_number());
                    // The page index selects the composing URL and is also sent as back_number:
                    // viewing page 2 sends url_print[2] and back_number 2.
                    intent.putExtra("composingUrl", (String) result.getUrl_print().get(pageNumber));
                    intent.putExtra("order_id", result.getOrder_id());
                    intent.putExtra("back_number", pageNumber);
                    intent.putExtra("spec_name", spec.getName());
                    startActivity(intent);
                }
            }
        });
    }

    private void showResultFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if (result != null) {
            Fragment fragment;
            // is_print 1 gives the print preview and any other value the plain one; with no result
            // extra, nothing is shown.
            if (result.getIs_print() == 1) {
                fragment = new PrintPreviewFragment().newInstance(result, spec);
            } else {
                fragment = new PreviewFragment().newInstance(result, spec);
            }

            FragmentTransaction transaction = fm.beginTransaction(); //开启碎片事物
            transaction.replace(R.id.fragment_container_preview, fragment);
            transaction.commit(); //事物提交
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void refreshCover() {
        coverShown = cacheHelper.getCoverBoolean();
        if (coverShown) {
            coverLayout.setVisibility(View.VISIBLE);
            // Only ACTION_DOWN inside the exit text's screen bounds hides the cover and clears the
            // flag.
            coverLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View v, MotionEvent event) {
                    final TextView textView = (TextView) v.findViewById(R.id.tv_cover_exit);
                    RectF rect = getViewRect(textView);
                    // Raw coordinates are screen-based, which matches the rectangle from
                    // getViewRect.
                    if (rect.contains(event.getRawX(), event.getRawY())) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            cacheHelper.putCoverBoolean(false);
                            coverLayout.setVisibility(View.GONE);
                        }
                    }
                    // Returning true for every event keeps touches from reaching the views under
                    // the cover.
                    return true;
                }
            });
        } else {
            findViewById(R.id.fl_cover).setVisibility(View.GONE);
        }
    }

    /**
     * Screen-space bounds: a view at (100, 300) sized 80 x 40 gives the rectangle (100, 300)–(180,
     * 340).
     */
    public RectF getViewRect(View view) {
        int[] pos = new int[2];
        view.getLocationOnScreen(pos);
        return new RectF(pos[0], pos[1], pos[0] + view.getWidth(), pos[1] + view.getHeight());
    }
}
