package com.cymezo.group.service

import android.app.Service
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder

/**
 * Bound service that watches the clipboard for a group's share text (as ShareCodeDialog copies it:
 * "…∉CODE∋…") and hands the code to the screen that bound it. While listening, the clip already on
 * the clipboard is checked once, then every new clip.
 */
class ClipDataService : Service() {

    interface OnClipboardListener {
        fun onClipboardListener(clipData: String)
    }

    private val binder = ClipDataBinder()

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onUnbind(intent: Intent?): Boolean {
        binder.stopListening()
        return super.onUnbind(intent)
    }

    inner class ClipDataBinder : Binder() {
        private var listener: OnClipboardListener? = null
        private var listening = false
        private val clipboard: ClipboardManager
            get() = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        private val clipChanged = ClipboardManager.OnPrimaryClipChangedListener { checkClip() }

        fun setOnClipboardListener(onClipboardListener: OnClipboardListener) {
            listener = onClipboardListener
        }

        fun startListening() {
            if (listening) return
            listening = true
            clipboard.addPrimaryClipChangedListener(clipChanged)
            checkClip()
        }

        fun stopListening() {
            if (!listening) return
            listening = false
            clipboard.removePrimaryClipChangedListener(clipChanged)
        }

        private fun checkClip() {
            val clip = clipboard.primaryClip ?: return
            if (clip.itemCount == 0) return
            val text = clip.getItemAt(0).coerceToText(this@ClipDataService)?.toString() ?: return
            val code = shareCodeOf(text) ?: return
            listener?.onClipboardListener(code)
        }
    }

    companion object {
        /** The 6-character code between the ∉ and ∋ markers of a share text, or null. */
        fun shareCodeOf(text: String): String? {
            val start = text.indexOf('∉')
            val end = text.indexOf('∋')
            if (start < 0 || end <= start) return null
            val code = text.substring(start + 1, end).trim()
            return if (code.length == 6) code else null
        }
    }
}
