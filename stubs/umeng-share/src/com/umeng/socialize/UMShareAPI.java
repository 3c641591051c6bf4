// Stand-in for Umeng Share (com.umeng.umsdk:share-core, not served by the registry): the share SDK's entry point.
// Shares never leave the app here (no platform client), so there are no platform results to route.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    /** Results of platform clients come back here; with no platform client there is none to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
