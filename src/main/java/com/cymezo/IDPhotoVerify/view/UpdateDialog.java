/*
 * Shows a new-version notice: a title, the text given by setText, and an update button, all laid
 * out by ShareDialog.setUp. The button only calls the listener, which decides what updating means.
 * setText may be called before or after the dialog is built. It keeps the text in a field that
 * onCreate reads, and it also writes into the view once that view exists.
 */
package com.cymezo.IDPhotoVerify.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Tells the user that a new version is there (the text of setText); the button starts the update
 * through the listener.
 */
public class UpdateDialog extends Dialog {

    public interface OnShareClickListener {
        void onClick();
    }

    private final OnShareClickListener listener;
    private String text = "";
    private TextView textView;

    public UpdateDialog(Context context, OnShareClickListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setText(String text) {
        // Null becomes "", so neither the field nor the view ever holds a null text.
        this.text = text == null ? "" : text;
        if (textView != null) {
            textView.setText(this.text);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(getContext());
        title.setText("发现新版本");
        title.setTextSize(18);
        title.setTextColor(Color.parseColor("#222222"));
        textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(Color.parseColor("#555555"));
        ShareDialog.setUp(this, "立即更新", v -> {
            if (listener != null) {
                listener.onClick();
            }
        }, title, textView);
    }
}
