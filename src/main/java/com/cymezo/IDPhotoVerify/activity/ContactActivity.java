/*
 * Shows the customer-service phone number read from `SpTool`, lets the user open the dialer with
 * that number, and copies a fixed account string to the clipboard with a confirmation toast.
 */
package com.cymezo.IDPhotoVerify.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cymezo.IDPhotoVerify.R;
import com.cymezo.IDPhotoVerify.activity.base.BaseActivity;
import com.cymezo.IDPhotoVerify.util.SpTool;

import java.util.Locale;

public class ContactActivity extends BaseActivity {
    private TextView tv_number_phone;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_older);
        tv_number_phone = (TextView) findViewById(R.id.tv_phone_number);

        SpTool orderStorage = new SpTool(this);
        String phoneNumber = orderStorage.getPhoneNumber();
        // Formats the stored number after a fixed label and shows it as read, with no check for an
        // empty value.
        tv_number_phone.setText(String.format("客服电话：%s", phoneNumber));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void callLinkPhone(View view) {
        dialPhone();
    }

    private void dialPhone() {
        // Reads the number from a new `SpTool` on each tap rather than from the text view set in
        // `onCreate`.
        String orderTel = "tel:" + new SpTool(this).getPhoneNumber();
        // `ACTION_DIAL` opens the dialer with the number filled in but does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(orderTel));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void copyNumber(View view) {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The clip label "公众号" is also the text the toast shows.
        ClipData clipData = ClipData.newPlainText("公众号", "demo_account");
        cm.setPrimaryClip(clipData);
        // Builds the toast from the label read back from the clipboard, followed by "复制成功".
        Toast.makeText(this, String.format(Locale.getDefault(), "%s复制成功", cm.getPrimaryClip().getDescription().getLabel()), Toast.LENGTH_LONG).show();

    }
}
