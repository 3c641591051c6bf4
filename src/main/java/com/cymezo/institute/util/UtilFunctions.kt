package com.cymezo.institute.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.cymezo.institute.model.bean.apiV2.BaseCode
import io.reactivex.Observable
import java.io.ByteArrayOutputStream
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.RequestBody

/*
 * Top-level helpers beside ExtensionsKt.kt, in the forms their callers use.
 */

/** Starts clazz from activity; block fills the intent first. */
fun jumpTo(activity: Activity?, clazz: Class<*>, block: (intent: Intent) -> Unit = {}) =
    activity.jumpTo(clazz, false, block)

/** Starts cls from activity for a result under requestCode; block fills the intent first. */
fun jumpForResult(activity: Activity?, cls: Class<*>, requestCode: Int, block: (intent: Intent) -> Unit = {}) =
    activity.jumpForResult(cls, requestCode, block)

/** dp to pixels. */
fun dp(value: Float): Float = value.dp

/** sp to pixels. */
val Float.sp: Float
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, Resources.getSystem().displayMetrics)

fun Float.dpToPx(): Float = this.dp

fun Float.spToPx(): Float = this.sp

/** The picture at url (Glide), or null when it cannot be loaded. */
suspend fun loadBitmap(context: Context, url: String): Bitmap? = context.loadBitmap(url)

/** A coroutine of the owner's lifecycle (cancelled when it is destroyed). */
fun LifecycleOwner.launchScoped(block: suspend CoroutineScope.() -> Unit): Job = lifecycleScope.launch(block = block)

fun LifecycleOwner.launchCoroutine(block: suspend CoroutineScope.() -> Unit): Job = lifecycleScope.launch(block = block)

/** onOk for a successful answer, else onErr with the error text (see doOnResponse). */
fun <T : BaseCode> AppCompatActivity.handleResult(bean: T?, onOk: () -> Unit, onErr: (String) -> Unit) {
    if (bean == null) onErr("网络请求异常") else bean.doOnResponse(onOk, onErr)
}

fun getSingLeExecutor(): Executor = singLeExecutor

fun getCacheExecutor(): Executor = cacheExecutor

/** observable working on executor, answering on the main thread. */
fun <T> schedule2(observable: Observable<T>, executor: Executor): Observable<T> = observable.schedule(executor)

/** A JSON request body of the given name/value pairs. */
fun toRequestBody(vararg pairs: Pair<String, Any?>): RequestBody = mapOf(*pairs).toRequestJson()

/** A rounded background (corner in dp) of one colour ("#AARRGGBB"). */
fun EditText.setCornerBackground(corner: Int, colorStr: String) {
    background = GradientDrawable().apply {
        cornerRadius = corner.toFloat().dp
        setColor(Color.parseColor(colorStr))
    }
}

/** The hint drawn at textSize (dp) in color. */
fun EditText.applyStyle(textSize: Int, color: String) {
    setHintStyle(hint?.toString() ?: "", textSize, color)
}

/** JPEG bytes (quality 100) of the bitmap, for uploads. */
fun Bitmap.bitmapToBytes(): ByteArray {
    val out = ByteArrayOutputStream()
    compress(Bitmap.CompressFormat.JPEG, 100, out)
    return out.toByteArray()
}

fun Bitmap.toByteArray(): ByteArray = bitmapToBytes()

/** PNG bytes of the bitmap (WeChat thumbnails). */
fun bitmapToByteArray(bitmap: Bitmap): ByteArray {
    val out = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
    return out.toByteArray()
}

inline fun Boolean.isTrue(block: () -> Unit) {
    if (this) block()
}

inline fun Boolean.ifTrueElse(ifTrue: () -> Unit, ifFalse: () -> Unit) {
    if (this) ifTrue() else ifFalse()
}

inline fun choose(condition: Boolean, ifTrue: () -> Unit, ifFalse: () -> Unit) {
    if (condition) ifTrue() else ifFalse()
}
