/*
 * An empty subclass whose behaviour all comes from WXCallbackActivity.
 */
package com.cymezo.IDPhotoVerify.wxapi

import com.umeng.weixin.callback.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity() {

}
