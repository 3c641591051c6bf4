// Stand-in for Baidu's app update SDK (vendor jar com.baidu.aiupdatesdk, not served by the registry): a new version
// on offer.
package com.baidu.aiupdatesdk;

public class UpdateInfo {
    private final String changeLog;

    public UpdateInfo(String changeLog) {
        this.changeLog = changeLog;
    }

    public String getChangeLog() {
        return changeLog;
    }
}
