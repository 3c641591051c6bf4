/*
 * Shows a dialog without a title bar that holds a title, a message and cancel/confirm buttons, and
 * tells an optional listener which button was pressed. The factories pack the title, the message
 * and an optional cancel visibility into the fragment's arguments. onCreate copies the title and
 * message into fields, and onCreateView reads them, plus the visibility, to fill the inflated
 * layout. Each button dismisses the dialog first and then calls the listener if one was set.
 */
package com.cymezo.IDPhotoVerify.fragment;

import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.util.LogUtil;

public class CustomDialog extends DialogFragment {
    /**
     * Receives button callbacks; while it is null, a click only dismisses the dialog.
     */
    private OnDialogActionListener listener;
    private String title;
    private String message;

    public void setListener(OnDialogActionListener listener) {
        this.listener = listener;
    }

    public interface OnDialogActionListener {
        void onCancel();

        void onConfirm();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Stores title and message under the "title" and "message" keys that onCreate reads back.
     */
    public static CustomDialog newInstance(String title, String message) {
        CustomDialog fragment = new CustomDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        fragment.setArguments(bundle);
        return fragment;
    }

    /** As newInstance(title, message); visible is the cancel button's visibility (View.VISIBLE, View.GONE). */
    public static CustomDialog newInstance(String title, String message, int visible) {
        CustomDialog fragment = newInstance(title, message);
        // Adds the visibility to the bundle that the two-argument factory already attached, so all
        // three values travel together.
        fragment.getArguments().putInt("visible", visible);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the arguments were set by a newInstance factory; a fragment built another way
        // has nothing to read here.
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        message = bundle.getString("message");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.log("onCreateView");
        // Removes the window title bar before the content view is attached, since window features
        // must be requested before content is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.custom_dialog_layout, container, false);
        TextView cancel = (TextView) view.findViewById(R.id.custom_dialog_cancel);
        TextView commit = (TextView) view.findViewById(R.id.custom_dialog_commit);
        TextView tvTitle = (TextView) view.findViewById(R.id.custom_dialog_tv_tip);
        TextView tvMessage = (TextView) view.findViewById(R.id.custom_dialog_message);
        tvTitle.setText(title);
        tvMessage.setText(message);
        // Without a "visible" argument the cancel button stays VISIBLE; passing View.GONE leaves
        // only the confirm button.
        cancel.setVisibility(getArguments().getInt("visible", View.VISIBLE));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the listener runs after the dialog has been asked
                // to close.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        return view;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }
}
