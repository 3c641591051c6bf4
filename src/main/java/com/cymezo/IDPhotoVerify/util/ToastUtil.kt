package com.cymezo.IDPhotoVerify.util

/**
 * Short messages to the user and log lines, under the names the MVP screens use (the work is
 * LogUtil's).
 */
object ToastUtil {
    @JvmStatic fun show(msg: String?) { LogUtil.showToast(msg) }
    @JvmStatic fun showToast(msg: String?) { LogUtil.showToast(msg) }
    @JvmStatic fun showMessage(msg: String?) { LogUtil.showToast(msg) }
    @JvmStatic fun showInfo(msg: String?) { LogUtil.showToast(msg) }
    @JvmStatic fun showError(msg: String?) { LogUtil.showToast(msg) }
    @JvmStatic fun debug(msg: String?) { LogUtil.debug(msg) }
    @JvmStatic fun log(msg: String?) { LogUtil.log(msg) }
}
