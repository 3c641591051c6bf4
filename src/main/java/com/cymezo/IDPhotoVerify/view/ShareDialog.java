package com.cymezo.IDPhotoVerify.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks the user to share the app to WeChat Moments; the button hands the request to the listener,
 * which closes the dialog once the share succeeded.
 */
public class ShareDialog extends Dialog {

    public interface OnShareClickListener {
        void onClick();
    }

    private final OnShareClickListener listener;

    public ShareDialog(Context context, OnShareClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(getContext());
        text.setText("分享到微信朋友圈，查看检测结果");
        text.setTextColor(Color.parseColor("#222222"));
        text.setGravity(Gravity.CENTER);
        setUp(this, "分享到朋友圈", v -> {
            if (listener != null) {
                listener.onClick();
            }
        }, text);
    }

    /** Also UpdateDialog's window: no title, a white padded column of the views and then a button. */
    static void setUp(Dialog dialog, String button, View.OnClickListener click, View... views) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = dialog.getContext();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        for (View view : views) {
            root.addView(view);
        }
        Button b = new Button(context);
        b.setText(button);
        b.setOnClickListener(click);
        root.addView(b);
        dialog.setContentView(root);
    }
}
