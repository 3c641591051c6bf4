/*
 * Shows the detailed breakdown of one photo check: each rule of a spec (pixel size, paper size,
 * file size, resolution, format, background colours) beside its pass or fail state from a
 * CheckResult, plus the checked photo. onCreate reads the spec, the result and the photo Uri from
 * the launching Intent and binds the fixed rows through bindData. It then fills the list below
 * through DetectionInfoAdapter, and onStart hands the spec's background colours to the circle
 * view. Every row's state goes through showPassState, and optional rows whose spec value is blank
 * are hidden instead of shown empty.
 */
package com.cymezo.IDPhotoVerify.activity;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.adapter.DetectionInfoAdapter;
import com.cymezo.IDPhotoVerify.activity.base.BaseActivity;
import com.cymezo.IDPhotoVerify.model.CheckResult;
import com.cymezo.IDPhotoVerify.model.bean.Spec;
import com.cymezo.IDPhotoVerify.tool.ListViewHelper;
import com.cymezo.IDPhotoVerify.view.LittleCircleView;
import com.cymezo.IDPhotoVerify.model.viewmodel.SpecColor;

import java.util.List;

public class DetectionInfoActivity extends BaseActivity {

    private ListView detection_result;

    private LittleCircleView detection_info_circle;
    private TextView detection_info_res_result;
    private TextView detection_info_file_len_result;
    private TextView detection_info_px_result;
    private TextView detection_info_paper_result;
    private TextView detection_info_format_result;
    private TextView detection_info_circle_result;

    private TextView detection_info_px_tv;
    private TextView detection_info_paper_tv;
    private TextView detection_info_file_len_tv;
    private TextView detection_info_res_tv;
    private TextView detection_info_file_len_tv_title;
    private TextView detection_info_res_tv_title;
    private TextView detection_info_format_tv_title;
    private TextView detection_info_format_tv;
    private SimpleDraweeView detection_image;
    /**
     * Uri of the checked photo, passed in under the "uri" extra and handed to Fresco in bindData.
     */
    private Uri photoUri;
    private Spec spec;
    private CheckResult checkResult;
    private DetectionInfoAdapter allSpecAdaoter;

    /**
     * Order matters: views must be found before bindData writes to them, and the three extras must
     * be read before bindData and the adapter use spec and checkResult. A missing "spec" or
     * "result" extra leaves the field null, and the first getter call on it throws.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detection_info_older);
        initViews();
        spec = (Spec) getIntent().getSerializableExtra("spec");
        checkResult = (CheckResult)getIntent().getSerializableExtra("result");
        photoUri = getIntent().getParcelableExtra("uri");
        bindData();
        allSpecAdaoter = new DetectionInfoAdapter(this,spec,checkResult);
        detection_result.setAdapter(allSpecAdaoter);
        // Called only after the adapter is attached, so the list already has its rows when its
        // height is set.
        ListViewHelper.adjustHeight(detection_result);


    }

    private void initViews() {
        detection_result = (ListView) findViewById(R.id.detection_list_view);
        detection_info_circle = (LittleCircleView) findViewById(R.id.detection_info_circle);

        detection_info_px_tv = (TextView) findViewById(R.id.detection_info_px_tv);
        detection_info_px_result = (TextView) findViewById(R.id.detection_info_px_result);

        detection_info_paper_tv = (TextView) findViewById(R.id.detection_info_paper_tv);
        detection_info_paper_result = (TextView) findViewById(R.id.detection_info_paper_result);

        detection_info_file_len_tv_title = (TextView) findViewById(R.id.detection_info_file_len_tv_title);
        detection_info_file_len_tv = (TextView) findViewById(R.id.detection_info_file_len_tv);
        detection_info_file_len_result = (TextView) findViewById(R.id.detection_info_file_len_result);

        detection_info_res_tv_title = (TextView) findViewById(R.id.detection_info_res_tv_title);
        detection_info_res_tv = (TextView) findViewById(R.id.detection_info_res_tv);
        detection_info_res_result = (TextView) findViewById(R.id.detection_info_res_result);

        detection_info_format_tv_title = (TextView) findViewById(R.id.detection_info_format_tv_title);
        detection_info_format_tv = (TextView) findViewById(R.id.detection_info_format_tv);
        detection_info_format_result = (TextView) findViewById(R.id.detection_info_format_result);

        detection_info_circle_result = (TextView) findViewById(R.id.detection_info_circle_result);

        detection_image = (SimpleDraweeView) findViewById(R.id.detection_image);
    }

    private void bindData() {
        // Pixel row, e.g. 295 and 413 give "295×413px"; it shares the px_and_mm result with the
        // paper row below.
        detection_info_px_tv.setText(spec.getWidth_px() + "×" + spec.getHeight_px() + "px");
        showPassState(detection_info_px_result, checkResult.getPx_and_mm());

        // Millimetre size with the size options in brackets when present, e.g. 35, 45 and "A" give
        // "35×45mm(A)"; a null or empty option adds nothing.
        detection_info_paper_tv.setText(spec.getWidth_mm() + "×" + spec.getHeight_mm() + "mm"
                + (spec.getSize_options() == null || "".equals(spec.getSize_options()) ?
                "" : "(" + spec.getSize_options() + ")"));
        showPassState(detection_info_paper_result, checkResult.getPx_and_mm());

        setFileSizeText();
        showPassState(detection_info_file_len_result, checkResult.getFile_size());

        // Resolution and format rows appear only when the spec sets a value; otherwise
        // showOptionalRow hides title, value and state together.
        showOptionalRow(detection_info_res_tv_title,detection_info_res_tv,
                detection_info_res_result,checkResult.getPpi() ,spec.getPpi());
        showOptionalRow(detection_info_format_tv_title,detection_info_format_tv,
                detection_info_format_result,checkResult.getPhoto_format(),spec.getPhoto_format());

        showPassState(detection_info_circle_result, checkResult.getBackground_color());

        // Once Fresco has decoded the photo, the view's width is set from the image's aspect ratio
        // at the layout height, e.g. a 300×400 image in a 200-pixel-high view gets width 150.
        BaseControllerListener ctrlListener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(@Nullable String id, Object imageInfo, Animatable anim) {
                if (imageInfo != null) {
                    ImageInfo info = (ImageInfo) imageInfo;
                    ViewGroup.LayoutParams lp = detection_image.getLayoutParams();
                    lp.width = (int) (info.getWidth() / (float) info.getHeight() * lp.height);
                    detection_image.setLayoutParams(lp);
                }
            }
        };
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().
                setControllerListener(ctrlListener).setUri(photoUri).build();
        detection_image.setController(controller);
    }

    /**
     * Converts the spec's byte limits to whole kilobytes by integer division and picks one of four
     * cases: both missing hides the row, only a minimum gives a lower-bound label, only a maximum
     * an upper-bound label, both a range. E.g. min "10240" and max "51200" yield "10～50KB".
     * Non-empty values must be whole numbers, since Integer.valueOf throws on anything else.
     */
    private void setFileSizeText() {
        // Null marks a bound the spec does not set.
        Integer maxSize = null, minSize = null;
        if (spec.getFile_size_max() != null && !"".equals(spec.getFile_size_max())) {
            maxSize = Integer.valueOf(spec.getFile_size_max()) / 1024;
        }
        if (spec.getFile_size_min() != null && !"".equals(spec.getFile_size_min())) {
            minSize = Integer.valueOf(spec.getFile_size_min()) / 1024;
        }
        if (maxSize == null && minSize == null) {
            detection_info_file_len_tv_title.setVisibility(View.GONE);
            detection_info_file_len_tv.setVisibility(View.GONE);
            detection_info_file_len_result.setVisibility(View.GONE);
        }else if (maxSize == null) {
            detection_info_file_len_tv.setText("不小于" + minSize + "KB");
        }else if (minSize == null) {
            detection_info_file_len_tv.setText("不大于" + maxSize + "KB");
        }else {
            detection_info_file_len_tv.setText(minSize + "～" + maxSize + "KB");
        }
    }

    /**
     * Result 1 shows the pass label in black, any other non-null value the fail label in red; a
     * null result leaves the view's text and colour as the layout set them.
     */
    private void showPassState(TextView text, Integer result) {
        if (result != null && !"".equals("" + result)) {
            text.setText(result == 1 ? "通过" : "不通过");
            text.setTextColor(Color.parseColor(result == 1 ? "#000000" : "#ff4e72"));
        }
    }
    /**
     * The spec string decides whether the row exists at all; the check result only colours its
     * state once it does.
     */
    private void showOptionalRow(TextView title, TextView value, TextView state, Integer result, String specString) {
        if (specString != null && !"".equals(specString)) {
            value.setText(specString);
            showPassState(state,result);
        }else {
            title.setVisibility(View.GONE);
            value.setVisibility(View.GONE);
            state.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        List<SpecColor> colors = JSON.parseArray(spec.getBackground_color(), SpecColor.class);
        detection_info_circle.setLists(colors);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow closes this screen and returns to the one that opened it.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
