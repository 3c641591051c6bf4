/*
 * Inflates activity_local_pic with no parent and keeps its order list and empty placeholder, each
 * found once. getRoot is the view to attach.
 */
package com.cymezo.IDPhotoVerify.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.cymezo.IDPhotoVerify.R;

/** The views of activity_local_pic (in place of the data-binding runtime). */
public class ActivityLocalPicBinding {
    private final View root;
    public final ListView orderListView;
    public final View emptyView;

    private ActivityLocalPicBinding(View root) {
        this.root = root;
        orderListView = root.findViewById(R.id.order_list_view);
        // Only looked up here; whoever fills the list decides when the placeholder shows.
        emptyView = root.findViewById(R.id.empty_view);
    }

    public static ActivityLocalPicBinding inflate(LayoutInflater inflater) {
        return new ActivityLocalPicBinding(inflater.inflate(R.layout.activity_local_pic, null, false));
    }

    public View getRoot() {
        return root;
    }
}
