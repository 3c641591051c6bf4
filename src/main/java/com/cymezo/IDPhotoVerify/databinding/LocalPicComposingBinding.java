/*
 * Inflates activity_local_pic_composing with no parent and keeps its order list, empty placeholder
 * and select-all check box, each found once. getRoot is the view to attach. No listener is set
 * here, so the caller wires the select-all box to the list.
 */
package com.cymezo.IDPhotoVerify.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.cymezo.IDPhotoVerify.R;

/** The views of activity_local_pic_composing (in place of the data-binding runtime). */
public class LocalPicComposingBinding {
    private final View root;
    public final ListView orderListView;
    public final View emptyView;
    public final CheckBox chooseAllCheckBox;

    private LocalPicComposingBinding(View root) {
        this.root = root;
        orderListView = root.findViewById(R.id.order_list_view);
        emptyView = root.findViewById(R.id.empty_view);
        chooseAllCheckBox = root.findViewById(R.id.choose_all_check_box);
    }

    public static LocalPicComposingBinding inflate(LayoutInflater inflater) {
        return new LocalPicComposingBinding(inflater.inflate(R.layout.activity_local_pic_composing, null, false));
    }

    public View getRoot() {
        return root;
    }
}
