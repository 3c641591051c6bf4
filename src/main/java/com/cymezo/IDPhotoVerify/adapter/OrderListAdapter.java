/*
 * Fills each row of a ListView of print orders from the list held by AdapterBase, and keeps each
 * row's check state in its order object rather than in the view. Because of that,
 * getSelectedOrderIds can collect the checked print order ids without reading any row. Rows are
 * reused, so getAbsView detaches the old check listener before it sets the state. The creation
 * time is a count of seconds; it is shown in the device's time zone and hidden when empty.
 */
package com.cymezo.IDPhotoVerify.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.adapter.base.AdapterBase;
import com.cymezo.IDPhotoVerify.model.bean.LocalOrderComposingBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The print orders of "my print orders": spec, number, state and print sheet, with a check box
 * each; getSelectedOrderIds gives the checked ones.
 */
public class OrderListAdapter extends AdapterBase<LocalOrderComposingBean.OrderList> {
    private final Context context;
    /**
     * The pattern is accurate to the minute, so seconds are dropped from the shown time.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public OrderListAdapter(Context context, List<LocalOrderComposingBean.OrderList> orders) {
        super(context, orders);
        this.context = context;
    }

    /** The print order ids of the checked rows. */
    public List<String> getSelectedOrderIds() {
        // The result is an empty list, not null, when there is no data or nothing is checked.
        List<String> ids = new ArrayList<>();
        if (getDataList() != null) {
            for (LocalOrderComposingBean.OrderList order : getDataList()) {
                if (order.isChecked()) {
                    ids.add(order.getOrder_id_print());
                }
            }
        }
        return ids;
    }

    @Override
    public View getAbsView(int position, View convertView, ViewGroup parent) {
        // ListView hands back an old row as convertView when it can. Inflating with parent but
        // attach false gives a new row the parent's layout params without adding it to the parent.
        View view = convertView != null ? convertView
                : getInflater().inflate(R.layout.item_local_pic_composing, parent, false);
        final LocalOrderComposingBean.OrderList order = getDataList().get(position);
        CheckBox checkBox = view.findViewById(R.id.item_local_pic_check_box);
        // Without clearing the listener first, setChecked on a reused row would fire the previous
        // row's listener and write this state into another order.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(order.isChecked());
        checkBox.setOnCheckedChangeListener((button, checked) -> order.setChecked(checked));
        ((TextView) view.findViewById(R.id.item_local_pic_name)).setText(order.getSpec_name());
        ((TextView) view.findViewById(R.id.item_local_pic_num)).setText(String.format("冲印订单号：%s", order.getSerial_number()));
        TextView date = view.findViewById(R.id.item_local_pic_date);
        // A null or empty create_time hides the date label. The label is shown again explicitly
        // below because the row may be reused.
        if (order.getCreate_time() == null || order.getCreate_time().isEmpty()) {
            date.setVisibility(View.GONE);
        } else {
            date.setVisibility(View.VISIBLE);
            // create_time must hold whole seconds as decimal digits, since Long.parseLong throws
            // on other text. The value is multiplied by 1000 to get milliseconds for Date, so 1000
            // becomes 1000000 ms.
            date.setText(String.format("下单时间：%s", dateFormat.format(new Date(Long.parseLong(order.getCreate_time()) * 1000))));
        }
        TextView state = view.findViewById(R.id.tv_composing_state);
        // Order states 2 and 3 each get their own label. Every other value, including unknown
        // ones, shows the third label.
        state.setText(order.getOrder_state() == 2 ? "待付款" : order.getOrder_state() == 3 ? "已发货" : "待发货");
        // The cancel and commit buttons of the shared row layout are hidden on every row.
        view.findViewById(R.id.tv_item_cancel).setVisibility(View.GONE);
        view.findViewById(R.id.tv_item_commit).setVisibility(View.GONE);
        // url_print is a path that is appended to a fixed host. Glide loads it asynchronously into
        // the row's image view.
        Glide.with(context).load("http://api.app-server.example/" + order.getUrl_print())
                .into((ImageView) view.findViewById(R.id.item_local_pic_image_view));
        return view;
    }
}
