// Stand-in for Baidu's app update SDK (vendor jar com.baidu.aiupdatesdk, not served by the registry): the answer of
// an update check; null when there is no new version.
package com.baidu.aiupdatesdk;

public interface CheckUpdateCallback {
    void onCheckUpdateCallback(UpdateInfo info);
}
