/*
 * Shows a remote picture full screen at a size worked out from its width and height. onCreate
 * makes the window full screen before inflating the layout, reads the picture path and a size list
 * from the launching intent, then sizes the preview ImageView from that list and loads the picture
 * into it with Glide. The static start helper is how callers supply both extras. readIntentExtras
 * must run before initViews, because the sizing code reads the size list. Tapping the exit text or
 * the surrounding container closes the screen with no exit animation.
 */
package com.cymezo.IDPhotoVerify.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.util.DisplayUtil;
import com.cymezo.IDPhotoVerify.util.LogUtil;

import java.util.ArrayList;

public class PreviewPictureActivity extends AppCompatActivity {

    /**
     * View references are looked up in initViews and must not be used before onCreate has called
     * it.
     */
    ImageView previewImage;
    ImageView smallPictureTip;
    TextView exitTip;

    /**
     * Target pixel box for the preview, computed from the intent's height-to-width ratio and
     * shared with positionSmallTip.
     */
    int imageWidth;
    int imageHeight;
    /**
     * True only when the picture is narrower than the maximum preview width; initViews always sets
     * it false, and only initViewsAndFinish can set it true.
     */
    private boolean isNarrow;
    /**
     * Expected as width at index 0 and height at index 1; a null list or one with fewer than two
     * entries makes the sizing code throw.
     */
    private ArrayList<Integer> sizes;
    private String pictureUrl;


    /**
     * One-shot guard for the global-layout listener, because that callback fires on every layout
     * pass, not just the first.
     */
    private boolean needsTipLayout = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise the platform throws, so
        // full screen is set first.
        setFullScreen();
        setContentView(R.layout.activity_preview_picture_older);

        readIntentExtras();
        initViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passing 0 for both animations removes the activity's closing transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * In narrow mode, pins the image 140dp from the top and, after layout, centres the tip
     * vertically in the gap between the image bottom and the exit text top; for example, a 300 gap
     * and a 100-high tip give (300 - 100) / 2 = 100, which is passed through dp2px.
     */
    private void positionSmallTip() {
        if (isNarrow) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
            layoutParams.topMargin = DisplayUtil.dp2px(this, 140);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            previewImage.setLayoutParams(layoutParams);

            // View positions are only valid after a layout pass, so the tip offset is computed
            // inside a layout listener rather than right away.
            exitTip.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    if (needsTipLayout) {
                        LogUtil.d("textView.getBottom(): " + exitTip.getTop() + "  imageView.getBottom(): " + previewImage.getBottom());
                        //只执行一次，记得将flag设为false
                        needsTipLayout = !needsTipLayout;
                        int diffBottom = exitTip.getTop() - previewImage.getBottom();
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) smallPictureTip.getLayoutParams();
                        int height = lp.height;

                        LogUtil.d("height: " + height + " diffBottom: " + diffBottom);

                        lp.topMargin = DisplayUtil.dp2px(PreviewPictureActivity.this, (diffBottom - height) / 2);
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        smallPictureTip.setLayoutParams(lp);
                        smallPictureTip.setVisibility(View.VISIBLE);

                    }
                }

            });
        }
    }

    private void initViews() {
        previewImage = (ImageView) findViewById(R.id.iv_preview_picture);
        smallPictureTip = (ImageView) findViewById(R.id.iv_preview_small_picture_tip);
        exitTip = (TextView) findViewById(R.id.tv_original_picture_exit);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_preview_container);

        // The preview is capped at 206dp wide. If that comes to 412 px, a 300 x 400 picture gives
        // hw = 1.333 and imageHeight = (int)(412 * 1.333) = 549.
        int maxWidth = DisplayUtil.dp2px(this, 206);
        LogUtil.d("" + maxWidth + " widthSize: " + sizes.get(0));
        int widthSize = sizes.get(0);
        int heightSize = sizes.get(1);
        float hw = (float) heightSize / (float) widthSize;

        // The width is always set to the cap, whatever the picture's own width, so small pictures
        // are scaled up and the tip stays hidden.
        imageWidth = maxWidth;
        imageHeight = (int) (imageWidth * hw);
        smallPictureTip.setVisibility(View.GONE);
        isNarrow = false;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.topMargin = DisplayUtil.dp2px(this, 90);

        previewImage.setLayoutParams(layoutParams);

        // Skipping both the memory and disk caches makes every open fetch the picture again;
        // fitCenter fits it inside the box computed above.
        Glide.with(this).load("http://static.host.example/" + pictureUrl)
                .fitCenter()
                .transition(GenericTransitionOptions.with(R.anim.original_preview_anim))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(previewImage);

        exitTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A tap anywhere on the background container closes the preview the same way the exit text
        // does.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // With its own click listener the image consumes taps, so tapping the picture only logs
        // and does not reach the container's close handler.
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.d("111");
            }
        });
    }

    /**
     * Alternate sizing: a picture narrower than the cap keeps its own width and sets isNarrow,
     * while a wider one is clamped to the cap. Here the exit text calls finish directly, skipping
     * the animation override in onBackPressed.
     */
    private void initViewsAndFinish() {
        previewImage = (ImageView) findViewById(R.id.iv_preview_picture);
        smallPictureTip = (ImageView) findViewById(R.id.iv_preview_small_picture_tip);
        exitTip = (TextView) findViewById(R.id.tv_original_picture_exit);

        int maxWidth = DisplayUtil.dp2px(this, 206);
        LogUtil.d("" + maxWidth + " widthSize: " + sizes.get(0));
        int widthSize = sizes.get(0);
        int heightSize = sizes.get(1);
        float hw = (float) heightSize / (float) widthSize;

        if (widthSize < maxWidth) {
            imageWidth = widthSize;
            imageHeight = (int) (imageWidth * hw);
            isNarrow = true;
        } else {
            imageWidth = maxWidth;
            imageHeight = (int) (imageWidth * hw);
            smallPictureTip.setVisibility(View.GONE);
            isNarrow = false;
        }
        Glide.with(this).load("http://static.host.example/" + pictureUrl)
                .fitCenter()
                .transition(GenericTransitionOptions.with(R.anim.original_preview_anim))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(previewImage);


        exitTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void readIntentExtras() {
        // These keys must match the ones written by start.
        pictureUrl = getIntent().getStringExtra("picture_url");
        sizes = getIntent().getIntegerArrayListExtra("size");
        LogUtil.d(pictureUrl + "  " + sizes);
    }

    private void setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Launch helper; sizes should hold the picture's width then height.
     */
    public static void start(Context context, String pictureUrl, ArrayList<Integer> sizes) {
        Intent intent = new Intent();
        intent.setClass(context, PreviewPictureActivity.class);
        intent.putExtra("picture_url", pictureUrl);
        intent.putIntegerArrayListExtra("size", sizes);
        context.startActivity(intent);
    }
}
