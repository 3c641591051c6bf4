/*
 * The layout is built in code. Callers build the intent with createIntent; onCreate decodes src
 * once at full size, and crop reads width, height, scale and dst from the same intent. Any failure
 * before writing ends with a toast and RESULT_CANCELED.
 */
package talneno.Caijian;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

import talneno.common.FileUtils;

/**
 * Crop screen of the talneno library: shows the picture at src and, on "确定", cuts the largest
 * centred part of the aspect width:height out of it (scaled to width x height pixels when scale is
 * set) and writes it as a JPEG to dst; the result is RESULT_OK, or RESULT_CANCELED on "取消".
 */
public class ImageCropActivity extends Activity {
    /**
     * These keys link createIntent's extras to the reads in onCreate and crop.
     */
    private static final String SRC = "src";
    private static final String DST = "dst";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String SCALE = "scale";

    public static Intent createIntent(Activity activity, String src, String dst, int width, int height, boolean scale) {
        Intent intent = new Intent(activity, ImageCropActivity.class);
        intent.putExtra(SRC, src);
        intent.putExtra(DST, dst);
        intent.putExtra(WIDTH, width);
        intent.putExtra(HEIGHT, height);
        intent.putExtra(SCALE, scale);
        return intent;
    }

    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // decodeFile gives null for a missing or unreadable file, which crop turns into the
        // failure result.
        source = BitmapFactory.decodeFile(getIntent().getStringExtra(SRC));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(source);
        // Zero height with weight 1 lets the image fill all the space above the button row.
        root.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> crop());
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        setContentView(root);
    }

    private void crop() {
        int width = getIntent().getIntExtra(WIDTH, 0);
        int height = getIntent().getIntExtra(HEIGHT, 0);
        // Missing size extras read as 0 and take this failure path, as does a picture that could
        // not be decoded.
        if (source == null || width <= 0 || height <= 0) {
            Toast.makeText(this, "图片裁剪失败", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The crop starts at full width with its height set by the aspect, and switches to full
        // height if that is too tall. For a 1000x800 source with aspect 3:4, cropH = 1333 > 800,
        // so cropH = 800, cropW = 600, and the offsets are x = 200, y = 0; integer division rounds
        // down.
        int cropW = source.getWidth();
        int cropH = cropW * height / width;
        if (cropH > source.getHeight()) {
            cropH = source.getHeight();
            cropW = cropH * width / height;
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - cropW) / 2, (source.getHeight() - cropH) / 2, cropW, cropH);
        // Without scale, the output keeps the source's pixels, so only the aspect, not the size,
        // matches width x height.
        if (getIntent().getBooleanExtra(SCALE, false)) {
            cropped = Bitmap.createScaledBitmap(cropped, width, height, true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cropped.compress(Bitmap.CompressFormat.JPEG, 100, out);
        // RESULT_OK depends on writeBytes succeeding; a failed write is reported as a cancel.
        setResult(FileUtils.writeBytes(getIntent().getStringExtra(DST), out.toByteArray()) ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
