// Stand-in for Boxing (com.bilibili:boxing, not served by the registry): reads the picked media from a picker's
// result intent.
package com.bilibili.boxing;

import android.content.Intent;

import com.bilibili.boxing.model.entity.BaseMedia;

import java.util.ArrayList;

public class Boxing {
    public static final String EXTRA_RESULT = "com.bilibili.boxing.Boxing.result";

    private Boxing() {
    }

    public static ArrayList<BaseMedia> getResult(Intent data) {
        if (data == null) return null;
        return data.getParcelableArrayListExtra(EXTRA_RESULT);
    }
}
