package core.data.local.prefs

import android.content.Context

/**
 * What the group photo screens remember on this device: whether the user's WeChat account is bound
 * (needed before groups can be used), and whether a photo was uploaded.
 */
class GroupPreferences(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences("group_preferences", Context.MODE_PRIVATE)

    fun isWechatBound(): Boolean = prefs.getBoolean(KEY_WECHAT_BOUND, false)

    fun setWechatBound(bound: Boolean) {
        prefs.edit().putBoolean(KEY_WECHAT_BOUND, bound).apply()
    }

    fun setPhotoUploaded(uploaded: Boolean) {
        prefs.edit().putBoolean(KEY_PHOTO_UPLOADED, uploaded).apply()
    }

    private companion object {
        const val KEY_WECHAT_BOUND = "wechat_bound"
        const val KEY_PHOTO_UPLOADED = "photo_uploaded"
    }
}
