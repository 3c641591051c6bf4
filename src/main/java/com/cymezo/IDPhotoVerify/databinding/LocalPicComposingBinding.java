package com.cymezo.IDPhotoVerify.databinding;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.cymezo.IDPhotoVerify.R;

/** The views of activity_local_pic_composing (in place of the data-binding runtime). */
public class LocalPicComposingBinding {
    public final ListView orderListView;
    public final View emptyView;
    public final CheckBox chooseAllCheckBox;

    private LocalPicComposingBinding(Activity activity) {
        orderListView = activity.findViewById(R.id.order_list_view);
        emptyView = activity.findViewById(R.id.empty_view);
        chooseAllCheckBox = activity.findViewById(R.id.choose_all_check_box);
    }

    public static LocalPicComposingBinding setContentView(Activity activity) {
        activity.setContentView(R.layout.activity_local_pic_composing);
        return new LocalPicComposingBinding(activity);
    }
}
