/*
 * Inflates activity_composing_info_older and finds its views once. setOrderDetail then copies one
 * print order's fields into them: price, serial and print numbers, consignee, express status,
 * company and number. The company and number rows are shown or hidden by the detail's own empty
 * flags, not by the text values. Only codeText and deliveryTipText are public, for the caller to
 * change further.
 */
package com.cymezo.IDPhotoVerify.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.model.OrderDetail;

/**
 * The views of activity_composing_info_older (in place of the data-binding runtime);
 * setOrderDetail shows a print order's detail in them.
 */
public class ComposingInfoBinding {
    private final View root;
    public final TextView codeText;
    public final TextView deliveryTipText;
    /**
     * The private labels are written only by setOrderDetail.
     */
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

    private ComposingInfoBinding(View root) {
        this.root = root;
        codeText = root.findViewById(R.id.code_text);
        deliveryTipText = root.findViewById(R.id.delivery_tip_text);
        price = root.findViewById(R.id.composing_info_price);
        serialNumber = root.findViewById(R.id.composing_info_serial_number);
        printNumber = root.findViewById(R.id.composing_info_print_number);
        name = root.findViewById(R.id.composing_info_name);
        phone = root.findViewById(R.id.composing_info_phone);
        address = root.findViewById(R.id.composing_info_address);
        expressStatus = root.findViewById(R.id.composing_info_express_status);
        expressCompany = root.findViewById(R.id.composing_info_express_company);
        companyRow = root.findViewById(R.id.composing_info_company_row);
        numberRow = root.findViewById(R.id.composing_info_number_row);
    }

    public static ComposingInfoBinding inflate(LayoutInflater inflater) {
        return new ComposingInfoBinding(inflater.inflate(R.layout.activity_composing_info_older, null, false));
    }

    public View getRoot() {
        return root;
    }

    /**
     * Call this after inflate, on the main thread since it sets views, and with a non-null detail.
     * Calling it again overwrites every label and both rows.
     */
    public void setOrderDetail(OrderDetail detail) {
        price.setText(detail.getPrice());
        serialNumber.setText(detail.getSerial_number());
        // A null print number is shown as an empty label.
        printNumber.setText(detail.getPrint_number() == null ? "" : detail.getPrint_number());
        name.setText(detail.getConsignee_name());
        phone.setText(detail.getConsignee_phone());
        address.setText(detail.getConsignee_addr());
        expressStatus.setText(detail.getExpress_status());
        expressCompany.setText(detail.getExpress_company());
        // codeText, found under code_text, shows the express number.
        codeText.setText(detail.getExpress_number());
        // Visibility follows only the detail's two empty flags; the texts set above do not affect
        // it.
        companyRow.setVisibility(detail.isDelivery_companyEmpty() ? View.GONE : View.VISIBLE);
        numberRow.setVisibility(detail.isDelivery_numberEmpty() ? View.GONE : View.VISIBLE);
    }
}
