package com.cymezo.IDPhotoVerify.databinding;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.model.OrderDetail;

/**
 * The views of activity_composing_info_older (in place of the data-binding runtime);
 * setOrderDetail shows a print order's detail in them.
 */
public class ComposingInfoBinding {
    public final TextView codeText;
    public final TextView deliveryTipText;
    private final TextView price;
    private final TextView serialNumber;
    private final TextView printNumber;
    private final TextView name;
    private final TextView phone;
    private final TextView address;
    private final TextView expressStatus;
    private final TextView expressCompany;
    private final View companyRow;
    private final View numberRow;

    private ComposingInfoBinding(Activity activity) {
        codeText = activity.findViewById(R.id.code_text);
        deliveryTipText = activity.findViewById(R.id.delivery_tip_text);
        price = activity.findViewById(R.id.composing_info_price);
        serialNumber = activity.findViewById(R.id.composing_info_serial_number);
        printNumber = activity.findViewById(R.id.composing_info_print_number);
        name = activity.findViewById(R.id.composing_info_name);
        phone = activity.findViewById(R.id.composing_info_phone);
        address = activity.findViewById(R.id.composing_info_address);
        expressStatus = activity.findViewById(R.id.composing_info_express_status);
        expressCompany = activity.findViewById(R.id.composing_info_express_company);
        companyRow = activity.findViewById(R.id.composing_info_company_row);
        numberRow = activity.findViewById(R.id.composing_info_number_row);
    }

    public static ComposingInfoBinding setContentView(Activity activity) {
        activity.setContentView(R.layout.activity_composing_info_older);
        return new ComposingInfoBinding(activity);
    }

    public void setOrderDetail(OrderDetail detail) {
        price.setText(detail.getPrice());
        serialNumber.setText(detail.getSerial_number());
        printNumber.setText(detail.getPrint_number() == null ? "" : detail.getPrint_number());
        name.setText(detail.getConsignee_name());
        phone.setText(detail.getConsignee_phone());
        address.setText(detail.getConsignee_addr());
        expressStatus.setText(detail.getExpress_status());
        expressCompany.setText(detail.getExpress_company());
        codeText.setText(detail.getExpress_number());
        companyRow.setVisibility(detail.isDelivery_companyEmpty() ? View.GONE : View.VISIBLE);
        numberRow.setVisibility(detail.isDelivery_numberEmpty() ? View.GONE : View.VISIBLE);
    }
}
