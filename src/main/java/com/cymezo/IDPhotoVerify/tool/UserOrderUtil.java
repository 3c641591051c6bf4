package com.cymezo.IDPhotoVerify.tool;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.cymezo.IDPhotoVerify.util.BrowserQuery;
import com.cymezo.IDPhotoVerify.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * What the order and home screens ask of the device: app markets for updates and reviews, WeChat,
 * browsers with Custom Tabs.
 */
public final class UserOrderUtil {
    private UserOrderUtil() {
    }

    /** Where a market request went: straight into the one market, or to a chooser of several. */
    public interface ChoiceCallback {
        void onMarketOpened();

        void onMarketChosen();
    }

    /** Opens this app's page in a market so the user can update it. */
    public static void startUpdate(Activity activity, ChoiceCallback callback) {
        goToMarket(activity, callback);
    }

    /** Opens this app's page in the market: directly when there is one, by a chooser when several. */
    public static void goToMarket(Context context, ChoiceCallback callback) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        List<ResolveInfo> markets = context.getPackageManager().queryIntentActivities(intent, 0);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            if (markets.size() > 1) {
                Intent chooser = Intent.createChooser(intent, "选择应用市场");
                if (!(context instanceof Activity)) {
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(chooser);
                if (callback != null) {
                    callback.onMarketChosen();
                }
            } else {
                context.startActivity(intent);
                if (callback != null) {
                    callback.onMarketOpened();
                }
            }
        } catch (ActivityNotFoundException e) {
            LogUtil.showToast("未找到应用市场");
        }
    }

    /** Package names of the browsers that offer Custom Tabs. */
    public static ArrayList<String> getCustomTabsPackages(Context context) {
        return new ArrayList<>(BrowserQuery.AppInstallChecker.getPackageNames(context));
    }

    public static boolean isWechatInstalled(Context context) {
        return BrowserQuery.AppInstallChecker.isWechatInstalled(context);
    }

    public static boolean isWeChatInstalled(Context context) {
        return isWechatInstalled(context);
    }
}
