package com.cymezo.IDPhotoVerify.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings kept in SharedPreferences ("user_preferences").
 */
public class UserPreferences {
    private static final String NAME = "user_preferences";
    private static final String KEY_VIP = "is_vip";
    private final SharedPreferences preferences;

    public UserPreferences(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** Whether the user is a member; false until something stores otherwise. */
    public boolean isVip() {
        return preferences.getBoolean(KEY_VIP, false);
    }
}
