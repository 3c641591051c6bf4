/*
 * Inflates activity_extract_pic_older with no parent and looks up its views once. The caller then
 * reaches them through fields instead of repeated findViewById calls, and attaches getRoot where
 * it shows the screen. A field is null if the layout lacks that id.
 */
package com.cymezo.IDPhotoVerify.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cymezo.IDPhotoVerify.R;
import com.facebook.drawee.view.SimpleDraweeView;

/** The views of activity_extract_pic_older (in place of the data-binding runtime). */
public class ActivityExtractPicBinding {
    private final View root;
    public final TextView methodOneText;
    public final TextView methodTwoText;
    public final TextView extractCodeText;
    public final SimpleDraweeView photoView;

    private ActivityExtractPicBinding(View root) {
        this.root = root;
        methodOneText = root.findViewById(R.id.method_one_text);
        methodTwoText = root.findViewById(R.id.method_two_text);
        extractCodeText = root.findViewById(R.id.extract_code_text);
        photoView = root.findViewById(R.id.photo_view);
    }

    public static ActivityExtractPicBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's own layout params are dropped, and the parent it is attached
        // to later decides them.
        return new ActivityExtractPicBinding(inflater.inflate(R.layout.activity_extract_pic_older, null, false));
    }

    public View getRoot() {
        return root;
    }
}
