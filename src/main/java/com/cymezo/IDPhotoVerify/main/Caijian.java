/*
 * Shows an ID photo, taken from the local photo path or downloaded from a server, and lets the
 * user enter a target width, height and file size range in a dialog. It then hands the photo to
 * ImageCropActivity and rescales and compresses what comes back. loadImageInfo records the
 * original pixel size and the file size in kb, which the labels, the dialog hints and every
 * validation check compare against. The confirm button stores cropWidth, cropHeight, minSize and
 * maxSize in fields before starting the crop with request code 1, and onActivityResult reads those
 * same fields. The CropInputWatcher instances reach the dialog's views through activity fields
 * that showCropDialog reassigns each time it opens.
 */
package com.cymezo.IDPhotoVerify.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.api.ApiService;
import com.cymezo.IDPhotoVerify.base.BaseActivity;
import com.cymezo.IDPhotoVerify.model.bean.Result;
import com.cymezo.IDPhotoVerify.model.bean.Spec;
import com.cymezo.IDPhotoVerify.repository.PhotoRepository;
import com.cymezo.IDPhotoVerify.util.FilePaths;
import com.cymezo.IDPhotoVerify.util.UserPreferences;

import java.util.ArrayList;
import java.util.List;

import talneno.Caijian.ImageCropActivity;
import talneno.common.BitmapUtils;
import talneno.common.DialogUtils;
import talneno.common.FileUtils;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Caijian extends BaseActivity {

    ImageView imageView;
    FrameLayout widthFrame;
    FrameLayout heightFrame;
    FrameLayout saveFrame;

    TextView sizeText;
    TextView widthText;
    TextView heightText;
    LinearLayout errorLayout;
    TextView errorText;
    EditText widthInput;
    EditText heightInput;
    EditText sizeMinInput;
    EditText sizeMaxInput;
    Button confirmButton;
    Button payButton;
    Button toCropButton;
    Button autoCropButton;

    /**
     * Passed unchanged to PaymentActivity1 by the pay button.
     */
    private Result result;
    private Spec spec;
    private UserPreferences userPrefs;
    private List<String> errorMessages = new ArrayList<>();
    private int backNumber = 0;
    /**
     * "-1" means the photo is read from FilePaths.photoPath instead of being downloaded; initUI
     * also maps a null or empty extra to "-1".
     */
    String url = "-1";
    /**
     * These defaults only appear in the size label written by refreshViews until the dialog's
     * confirm overwrites them; maxSize later becomes the compression target in kb.
     */
    int minSize = 20;
    int maxSize = 200;

    /**
     * Zero until the dialog is confirmed, so a refreshViews call made before that shows "0px".
     */
    int cropWidth;
    int cropHeight;

    boolean cropPending = true;

    int imageWidth; //原图像在程序中的宽度
    int imageHeight; //原图像在程序中的高度
    int scaledWidth; //转换后图像宽度
    int scaledHeight; //转换后图像高度
    long fileSizeKb;
    private boolean needCrop;
    boolean isVip;

    PhotoRepository photoRepository;

    @Override
    public int getView() {
        return R.layout.cj_yulan;
    }

    @Override
    public void initUI() {
        userPrefs = new UserPreferences(this);
        isVip = userPrefs.isVip();
        result = (Result) getIntent().getSerializableExtra("result");
        backNumber = getIntent().getIntExtra("back_number", 0);
        url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = "-1";
        }

        imageView = (ImageView) findViewById(R.id.imageView);
        widthFrame = (FrameLayout) findViewById(R.id.chidu_heng);
        heightFrame = (FrameLayout) findViewById(R.id.chidu_shu);
        saveFrame = (FrameLayout) findViewById(R.id.caijian_baocun_f);

        sizeText = (TextView) findViewById(R.id.daxiaotxt);
        widthText = (TextView) findViewById(R.id.kuantxt);
        heightText = (TextView) findViewById(R.id.gaotxt);

        payButton = (Button) findViewById(R.id.button1);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Caijian.this, PaymentActivity1.class);
                // Forwards result and backNumber and always sends "-1" as the url, whatever url
                // this screen was opened with.
                intent.putExtra("result", result);
                intent.putExtra("back_number", backNumber);
                intent.putExtra("url", "-1");
                startActivity(intent);
            }
        });


        toCropButton = (Button) findViewById(R.id.tocaijian);
        toCropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCropDialog();
            }
        });

        // Opens the same dialog as toCropButton; it is hidden once a crop has been confirmed.
        autoCropButton = (Button) findViewById(R.id.caijianzjz);
        autoCropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCropDialog();
            }
        });

        //url为-1时直接使用本地图片，否则从服务器下载
        if ("-1".equals(url)) {
            // loadImageInfo must run before refreshViews and the label updates, because they read
            // imageWidth, imageHeight, scaledWidth, scaledHeight and fileSizeKb.
            Bitmap bitmap = BitmapFactory.decodeFile(FilePaths.photoPath);
            imageView.setImageBitmap(bitmap);
            loadImageInfo(bitmap);
            refreshViews();

            // Overwrites the crop-size labels that refreshViews just wrote, so the user first sees
            // the original dimensions and file size.
            widthText.setText(imageWidth + "px");
            heightText.setText(imageHeight + "px");
            sizeText.setText(fileSizeKb + "kb");

            showCropDialog();
        } else {
            loadRemoteImage();
        }
    }

    @Override
    public void initEvent() {
    }

    /**
     * Downloads the image at url through Retrofit; on Android the callbacks run on the main
     * thread, which is why the views are updated directly inside them.
     */
    void loadRemoteImage() {
        talneno.http.retrofit.RetrofitClient.INSTANCE.withBaseUrl("http://backend.example/").create(ApiService.class).downloadImage(url)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // A failed status, a missing body or zero bytes each show the same toast
                        // and leave the screen without an image or a dialog.
                        if (!response.isSuccessful() || response.body() == null) {
                            Toast.makeText(Caijian.this, "图片下载失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        byte[] bytes = FileUtils.readBytes(response.body().byteStream());
                        if (bytes.length == 0) {
                            Toast.makeText(Caijian.this, "图片下载失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The bytes are saved to photoPath before loadImageInfo runs, because
                        // loadImageInfo takes the file size from that path and the crop activity
                        // also reads from it.
                        FileUtils.writeBytes(FilePaths.photoPath, bytes);

                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        imageView.setImageBitmap(bitmap);
                        loadImageInfo(bitmap);
                        refreshViews();

                        widthText.setText(imageWidth + "px");
                        heightText.setText(imageHeight + "px");
                        sizeText.setText(fileSizeKb + "kb");

                        showCropDialog();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                        Toast.makeText(Caijian.this, "图片下载失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    //弹出裁剪对话框
    void showCropDialog() {
        // Each call inflates a new dialog and reassigns the activity's input and error fields, so
        // the watchers and the confirm handler work on the dialog that is currently open.
        DialogUtils.showDialog(Caijian.this, R.layout.cj_dhk, new DialogUtils.OnDialogViewListener() {
            @Override
            public void onViewCreated(View view, final AlertDialog dialog) {
                Caijian.this.widthInput = (EditText) view.findViewById(R.id.kuan_img);
                Caijian.this.heightInput = (EditText) view.findViewById(R.id.gao_img);
                Caijian.this.sizeMinInput = (EditText) view.findViewById(R.id.daxiao1);
                Caijian.this.sizeMaxInput = (EditText) view.findViewById(R.id.daxiao2);
                Caijian.this.errorLayout = (LinearLayout) view.findViewById(R.id.error_li);
                Caijian.this.errorText = (TextView) view.findViewById(R.id.error_txt);

                // The hints show the allowed limits: the width and height hints show the original
                // pixel size, and the size hints show 1 to fileSizeKb. The confirm handler uses
                // those same size limits when the size fields are left blank.
                widthInput.setHint(imageWidth + "");
                heightInput.setHint(imageHeight + "");
                sizeMinInput.setHint(1 + "");
                sizeMaxInput.setHint(fileSizeKb + "");
                // Check codes used by CropInputWatcher: 0 is width, 3 is height, 1 is minimum size
                // and 2 is maximum size.
                widthInput.addTextChangedListener(new CropInputWatcher(widthInput, 0));
                heightInput.addTextChangedListener(new CropInputWatcher(heightInput, 3));
                sizeMinInput.addTextChangedListener(new CropInputWatcher(sizeMinInput, 1));
                sizeMaxInput.addTextChangedListener(new CropInputWatcher(sizeMaxInput, 2));
                confirmButton = (Button) view.findViewById(R.id.queding);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Width and height are required, while the two size fields fall back to 1
                        // and fileSizeKb.
                        if (!TextUtils.isEmpty(widthInput.getText()) && !TextUtils.isEmpty(heightInput.getText())) {
                            cropWidth = Integer.parseInt(widthInput.getText().toString());
                            cropHeight = Integer.parseInt(heightInput.getText().toString());
                            minSize = Integer.parseInt(TextUtils.isEmpty(sizeMinInput.getText()) ? "1" : sizeMinInput.getText().toString());
                            maxSize = Integer.parseInt(TextUtils.isEmpty(sizeMaxInput.getText()) ? (fileSizeKb + "") : sizeMaxInput.getText().toString());

                            // Example: with a 600x800 image of 150 kb, the input 413x579 with a
                            // blank minimum and a maximum of 100 passes, while a width of 700 or a
                            // maximum of 200 shows the combined limit message. minSize is not
                            // compared with maxSize here.
                            if (cropWidth <= imageWidth && cropHeight <= imageHeight && minSize <= fileSizeKb && maxSize <= fileSizeKb) {
                                // Because cropHeight already cannot exceed imageHeight, only
                                // images at least 1280 px tall reach this branch; for example,
                                // 1300 becomes 1200 before the crop starts.
                                if (cropHeight >= 1280) {
                                    cropHeight = 1200;
                                }

                                // Reads from photoPath and writes to cropPath; request code 1 is
                                // the case that onActivityResult handles.
                                Intent intent = ImageCropActivity.createIntent(Caijian.this, FilePaths.photoPath, FilePaths.cropPath,
                                        cropWidth, cropHeight, false);
                                startActivityForResult(intent, 1);
                                dialog.dismiss();
                                cropPending = false;
                                // After a confirmed crop the save area appears and the auto-crop
                                // button is hidden, so only toCropButton can reopen the dialog.
                                saveFrame.setVisibility(View.VISIBLE);
                                autoCropButton.setVisibility(View.GONE);
                            } else {
                                errorText.setText(Html.fromHtml("图像宽度不能大于<font color=\"#ff0000\">" + imageWidth +
                                        "px</font>，高度不能大于<font color=\"#ff0000\">" + imageHeight
                                        + "px</font>,文件大小不超过<font color=\"#ff0000\">" + fileSizeKb + "kb</font>，请重新输入图像宽高与文件大小"));
                                errorLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            errorText.setText(Html.fromHtml("请输入，不可以为空"));
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    //按400的显示高度等比计算显示宽度
    void computeScaledSize(Bitmap bitmap) {
        scaledHeight = 400;
        scaledWidth = scaledHeight * bitmap.getWidth() / bitmap.getHeight();
    }

    /**
     * Also stores the file size as whole kilobytes by integer division, so 153600 bytes gives 150
     * and any file under 1024 bytes gives 0. That size caps both size fields in the dialog.
     */
    void loadImageInfo(Bitmap bitmap) {
        computeScaledSize(bitmap);
        fileSizeKb = FileUtils.getFileSize(FilePaths.photoPath) / 1024;
        this.imageHeight = bitmap.getHeight();
        this.imageWidth = bitmap.getWidth();
    }

    /**
     * Sizes the image view and the two ruler frames from scaledWidth and scaledHeight, so the
     * horizontal ruler spans the displayed width and the vertical ruler spans the displayed
     * height.
     */
    void refreshViews() {
        widthText.setText(cropWidth + "px");
        heightText.setText(cropHeight + "px");
        sizeText.setText(minSize + "~" + maxSize + "kb");

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = scaledHeight;
        params.width = scaledWidth;
        imageView.setLayoutParams(params);

        params = heightFrame.getLayoutParams();
        params.height = scaledHeight;
        heightFrame.setLayoutParams(params);

        params = widthFrame.getLayoutParams();
        params.width = scaledWidth;
        widthFrame.setLayoutParams(params);
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // The view shows the crop exactly as ImageCropActivity returned it; the
                    // resizing below changes only the file at cropPath, not the displayed bitmap.
                    Bitmap bitmap = BitmapFactory.decodeFile(FilePaths.cropPath);
                    imageView.setImageBitmap(bitmap);
                    computeScaledSize(bitmap);
                    refreshViews();

                    //缩放到目标宽高
                    BitmapUtils.scaleAndSave(bitmap, FilePaths.cropPath, cropWidth, cropHeight);
                    //压缩
                    BitmapUtils.compressAndSave(BitmapFactory.decodeFile(FilePaths.cropPath), FilePaths.cropPath, maxSize);
                }
                break;
        }
    }

    /**
     * Validates a single dialog field after every edit, showing the shared error row and setting
     * the text to R.color.hong when the value is out of range, or hiding the row and setting the
     * text to R.color.lan when it is within range.
     */
    private class CropInputWatcher implements TextWatcher {
        private EditText editText;
        int checkType;

        public CropInputWatcher(EditText editText, int checkType) {
            this.editText = editText;
            this.checkType = checkType;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // An empty field is not checked, so clearing it leaves whatever error state the last
            // check set.
            if (!TextUtils.isEmpty(editText.getText())) {
                int num = Integer.parseInt(editText.getText().toString());
                // Because all four watchers share one error row, a valid value in this field hides
                // an error that another field showed.
                if (checkType == 0) {
                    if (num > imageWidth) {
                        errorText.setText(Html.fromHtml("图像宽度不能大于<font color=\"#ff0000\">" + imageWidth +
                                "px</font>，高度不能大于<font color=\"#ff0000\">" + imageHeight
                                + "px</font>,文件大小不超过<font color=\"#ff0000\">" + fileSizeKb + "kb</font>，请重新输入图像宽高与文件大小"));
                        errorLayout.setVisibility(View.VISIBLE);
                        editText.setTextColor(getResources().getColor(R.color.hong));
                    } else {
                        errorLayout.setVisibility(View.GONE);
                        editText.setTextColor(getResources().getColor(R.color.lan));
                    }
                } else if ( checkType == 3) {
                    if (num > imageHeight) {
                        errorText.setText(Html.fromHtml("图像宽度不能大于<font color=\"#ff0000\">" + imageWidth +
                                "px</font>，高度不能大于<font color=\"#ff0000\">" + imageHeight
                                + "px</font>,文件大小不超过<font color=\"#ff0000\">" + fileSizeKb + "kb</font>，请重新输入图像宽高与文件大小"));
                        errorLayout.setVisibility(View.VISIBLE);
                        editText.setTextColor(getResources().getColor(R.color.hong));
                    } else {
                        errorLayout.setVisibility(View.GONE);
                        editText.setTextColor(getResources().getColor(R.color.lan));
                    }
                } else if (checkType == 1) {
                    // The minimum size must lie between 1 and fileSizeKb; with fileSizeKb at 150,
                    // an entry of 200 or 0 is flagged and 50 passes.
                    if (num > fileSizeKb || num > fileSizeKb) {
                        errorText.setText(Html.fromHtml("图像宽度不能大于<font color=\"#ff0000\">" + imageWidth +
                                "px</font>，高度不能大于<font color=\"#ff0000\">" + imageHeight
                                + "px</font>,文件大小不超过<font color=\"#ff0000\">" + fileSizeKb + "kb</font>，请重新输入图像宽高与文件大小"));
                        errorLayout.setVisibility(View.VISIBLE);
                        editText.setTextColor(getResources().getColor(R.color.hong));
                    } else {
                        if (num < 1) {
                            errorText.setText(Html.fromHtml("文件大小不能小于<font color=\"#ff0000\">1kb</font>"));
                            errorLayout.setVisibility(View.VISIBLE);
                            editText.setTextColor(getResources().getColor(R.color.hong));
                        } else {
                            errorLayout.setVisibility(View.GONE);
                            editText.setTextColor(getResources().getColor(R.color.lan));
                        }
                    }
                } else if (checkType == 2) {
                    // The maximum size is checked against the current minimum field, which counts
                    // as 0 when blank; with a minimum of 50, a maximum of 30 is flagged and 80
                    // passes if it does not exceed fileSizeKb.
                    int fileMinSize = 0;
                    if (!TextUtils.isEmpty(sizeMinInput.getText())) {
                        fileMinSize = Integer.parseInt(sizeMinInput.getText().toString());
                    }

                    if (num > fileSizeKb || num > fileSizeKb) {
                        errorText.setText(Html.fromHtml("图像宽度不能大于<font color=\"#ff0000\">" + imageWidth +
                                "px</font>，高度不能大于<font color=\"#ff0000\">" + imageHeight
                                + "px</font>,文件大小不超过<font color=\"#ff0000\">" + fileSizeKb + "kb</font>，请重新输入图像宽高与文件大小"));
                        errorLayout.setVisibility(View.VISIBLE);
                        editText.setTextColor(getResources().getColor(R.color.hong));
                    } else {
                        if (num < fileMinSize) {
                            errorText.setText(Html.fromHtml("文件大小不能小于初始大小"));
                            errorLayout.setVisibility(View.VISIBLE);
                            editText.setTextColor(getResources().getColor(R.color.hong));
                        } else {
                            errorLayout.setVisibility(View.GONE);
                            editText.setTextColor(getResources().getColor(R.color.lan));
                        }
                    }
                }
            }
        }
    }

}
