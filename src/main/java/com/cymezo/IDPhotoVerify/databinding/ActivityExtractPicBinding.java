package com.cymezo.IDPhotoVerify.databinding;

import android.app.Activity;
import android.widget.TextView;

import com.cymezo.IDPhotoVerify.R;
import com.facebook.drawee.view.SimpleDraweeView;

/** The views of activity_extract_pic_older (in place of the data-binding runtime). */
public class ActivityExtractPicBinding {
    public final TextView methodOneText;
    public final TextView methodTwoText;
    public final TextView extractCodeText;
    public final SimpleDraweeView photoView;

    private ActivityExtractPicBinding(Activity activity) {
        methodOneText = activity.findViewById(R.id.method_one_text);
        methodTwoText = activity.findViewById(R.id.method_two_text);
        extractCodeText = activity.findViewById(R.id.extract_code_text);
        photoView = activity.findViewById(R.id.photo_view);
    }

    public static ActivityExtractPicBinding setContentView(Activity activity) {
        activity.setContentView(R.layout.activity_extract_pic_older);
        return new ActivityExtractPicBinding(activity);
    }
}
