// Stand-in for the Toasty-like toast library top.hasiy.toasts (not served by the registry): an error toast,
// here a plain Toast.
package top.hasiy.toasts;

import android.content.Context;
import android.widget.Toast;

public class Toasty {
    private Toasty() {
    }

    public static Toast error(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }
}
