// Stand-in for Umeng OnlineConfig (vendor jar umeng-onlineconfig, not served by the registry): online parameters.
// There is no Umeng server here: updateOnlineConfig takes the parameters from the app's local defaults
// (assets/onlineconfig.json, a JSON object of key -> string value), keeps them in SharedPreferences as the agent
// keeps its cache, and tells the listener when they changed; getConfigParams reads that cache ("" when unknown).
package com.umeng.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

public class OnlineConfigAgent {
    private static final String TAG = "OnlineConfigAgent";
    private static final String PREFS = "umeng_onlineconfig";
    private static final String DEFAULTS = "onlineconfig.json";
    private static final OnlineConfigAgent INSTANCE = new OnlineConfigAgent();
    private UmengOnlineConfigureListener listener;
    private boolean debugMode;

    public static OnlineConfigAgent getInstance() {
        return INSTANCE;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setOnlineConfigListener(UmengOnlineConfigureListener listener) {
        this.listener = listener;
    }

    public void removeOnlineConfigListener() {
        this.listener = null;
    }

    public void updateOnlineConfig(Context context) {
        JSONObject json;
        try (InputStream in = context.getAssets().open(DEFAULTS)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            if (debugMode) Log.d(TAG, "no online parameters", e);
            return;
        }
        SharedPreferences prefs = prefs(context);
        boolean changed = false;
        SharedPreferences.Editor editor = prefs.edit();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            String value = json.optString(key);
            if (!value.equals(prefs.getString(key, null))) {
                editor.putString(key, value);
                changed = true;
            }
        }
        editor.apply();
        if (debugMode) Log.d(TAG, "online parameters: " + json);
        if (changed && listener != null) listener.onDataReceived(json);
    }

    public String getConfigParams(Context context, String key) {
        if (context == null || key == null) return "";
        return prefs(context).getString(key, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
