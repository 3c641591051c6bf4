package com.cymezo.IDPhotoVerify.databinding;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.cymezo.IDPhotoVerify.R;

/** The views of activity_local_pic (in place of the data-binding runtime). */
public class ActivityLocalPicBinding {
    public final ListView orderListView;
    public final View emptyView;

    private ActivityLocalPicBinding(Activity activity) {
        orderListView = activity.findViewById(R.id.order_list_view);
        emptyView = activity.findViewById(R.id.empty_view);
    }

    public static ActivityLocalPicBinding setContentView(Activity activity) {
        activity.setContentView(R.layout.activity_local_pic);
        return new ActivityLocalPicBinding(activity);
    }
}
