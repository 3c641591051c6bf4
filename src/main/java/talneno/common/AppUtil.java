package talneno.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * App helpers of the talneno library: is WeChat installed, open this app's page in an app market.
 */
public final class AppUtil {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private AppUtil() {
    }

    public interface MarketCallback {
        void onMarketOpened();

        void onMarketChooserOpened();

        void onMarketNotFound();
    }

    public static boolean isWechatInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens market://details for this app: straight in the one market found, through a chooser when
     * there are several; the callback tells which happened, or that no market is there.
     */
    public static void openAppMarket(Activity activity, MarketCallback callback) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> markets = activity.getPackageManager().queryIntentActivities(intent, 0);
        try {
            if (markets == null || markets.isEmpty()) {
                callback.onMarketNotFound();
            } else if (markets.size() == 1) {
                activity.startActivity(intent);
                callback.onMarketOpened();
            } else {
                activity.startActivity(Intent.createChooser(intent, "选择应用市场"));
                callback.onMarketChooserOpened();
            }
        } catch (ActivityNotFoundException e) {
            callback.onMarketNotFound();
        }
    }
}
