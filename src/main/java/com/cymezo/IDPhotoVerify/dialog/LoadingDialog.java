/*
 * A dialog fragment that shows a search tip built in code: a white padded column with the tip text
 * and a button that closes it. showing is set when the fragment starts. On dismiss, showing is
 * cleared, dismissed becomes true, and SpTool records that the tip was closed.
 */
package com.cymezo.IDPhotoVerify.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.cymezo.IDPhotoVerify.util.SpTool;

/**
 * The search guide shown on the first search: what the search field takes. Once closed it is not
 * shown again (SpTool.setSearchDialog).
 */
public class LoadingDialog extends DialogFragment {
    /**
     * Plain fields that start false for each new instance. dismissed never goes back to false.
     */
    private boolean showing;
    private boolean dismissed;

    public static LoadingDialog newInstance() {
        return new LoadingDialog();
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    @Override
    public void onStart() {
        super.onStart();
        showing = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog is null when the fragment is shown embedded rather than as a dialog. The title
        // feature has to be requested before the window's content is set, which is why it is done
        // here.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Converts 16 dp to pixels; for example, density 2.75 gives 44 px, and the cast truncates
        // any fraction.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        TextView tip = new TextView(getContext());
        tip.setText("可输入规格名称（如：护照、一寸）、像素（如：295×413）或尺寸（如：25×35）搜索证件照规格");
        tip.setTextColor(Color.parseColor("#222222"));
        root.addView(tip);
        Button ok = new Button(getContext());
        ok.setText("我知道了");
        // Allowing state loss lets the tap close the dialog even after the host has saved its
        // state, where a plain dismiss would throw.
        ok.setOnClickListener(v -> dismissAllowingStateLoss());
        root.addView(ok);
        return root;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        showing = false;
        dismissed = true;
        // The context is null once the fragment is detached, and then the flag is not saved.
        if (getContext() != null) {
            new SpTool(getContext()).setSearchDialog();
        }
    }
}
