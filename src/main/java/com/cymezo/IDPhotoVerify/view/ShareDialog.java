package com.cymezo.IDPhotoVerify.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        TextView text = new TextView(getContext());
        text.setText("分享到微信朋友圈，查看检测结果");
        text.setTextColor(Color.parseColor("#222222"));
        text.setGravity(Gravity.CENTER);
        root.addView(text);
        Button share = new Button(getContext());
        share.setText("分享到朋友圈");
        share.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick();
            }
        });
        root.addView(share);
        setContentView(root);
    }
}
