package com.cymezo.IDPhotoVerify.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * The payment screens' stored switches under the older names; the values are SpTool's
 * (share/comment switch, market comment done, shared per order, the local order list).
 */
public class ConfigHelper {
    private final Context context;
    private final SpTool spTool;

    public ConfigHelper(Context context) {
        this.context = context;
        this.spTool = new SpTool(context);
    }

    public int getControlStatus() {
        return spTool.getSwitchFlag();
    }

    public void setControlStatus(int status) {
        spTool.putInteger(status);
    }

    public boolean hasCommented() {
        return spTool.getPreviewBoolean();
    }

    public void setCommented(boolean commented) {
        spTool.putBoolean(commented);
    }

    public boolean hasShared(String orderId) {
        return spTool.getBoolean(orderId);
    }

    public void setShared(String orderId, boolean shared) {
        spTool.putBoolean(orderId, shared);
    }

    /** Keeps the order id in the local order list ("my e-photos"). */
    public void recordOrder(String orderId) {
        spTool.addLocalOrder(orderId);
    }

    /** Whether the app may write the photos to storage. */
    public boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
