package talneno.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Dialog and size helpers of the talneno library.
 */
public final class DialogUtils {
    private static final String TAG = "talneno";

    private DialogUtils() {
    }

    /** Called with the dialog's inflated view once the dialog is shown. */
    public interface DialogCallback {
        void onViewCreated(View view, AlertDialog dialog);
    }

    /** The same callback under the name other callers use. */
    public interface OnDialogViewListener extends DialogCallback {
    }

    /** Shows a dialog with the given layout and hands its view to the callback. */
    public static AlertDialog showDialog(Activity activity, int layoutRes, DialogCallback callback) {
        View view = LayoutInflater.from(activity).inflate(layoutRes, null);
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        dialog.show();
        if (callback != null) callback.onViewCreated(view, dialog);
        return dialog;
    }

    public static int dp2px(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPx(int dp) {
        return dp2px(dp);
    }

    public static int dipToPx(int dip) {
        return dp2px(dip);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
