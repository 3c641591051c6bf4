/*
 * Shared helpers for an Android app, written mostly as extension functions: activity navigation,
 * dispatching a response code to success or failure, Retrofit and RxJava callback wiring, click
 * throttling, SeekBar listeners, styled price and hint text, time formatting, JSON request bodies,
 * dp conversion, bitmap loading and lifecycle coroutines. The top-level Gson, executors,
 * main-thread Handler and date formatter are single shared instances, and some of the helpers
 * below use them. An executor passed to schedule runs the upstream work, and the results are then
 * delivered on the main thread.
 */
package com.cymezo.institute.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.cymezo.institute.model.bean.apiV2.BaseCode
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Used by toRequestJson for every value that is not a JSONObject.
 */
val gson = Gson()

/**
 * Runs submitted tasks one at a time, in the order they were submitted.
 */
val singLeExecutor: Executor = Executors.newSingleThreadExecutor()

/**
 * Reuses idle threads and creates new ones when all are busy.
 */
val cacheExecutor: Executor = Executors.newCachedThreadPool()

/**
 * Posts work to the UI thread.
 */
val handler = Handler(Looper.getMainLooper())

/**
 * Does nothing on a null receiver. The block runs before startActivity so it can add extras, and
 * finish is called only after the new activity has been started.
 */
fun Activity?.jumpTo(clazz: Class<*>, needClose: Boolean = false, block: (intent: Intent) -> Unit = {}) {
    this?.apply {
        val intent = Intent(this, clazz)
        block.invoke(intent)
        startActivity(intent)
        if (needClose) finish()
    }
}

/**
 * The result comes back through this activity's onActivityResult with the same requestCode.
 */
fun Activity?.jumpForResult(clazz: Class<*>, requestCode: Int, block: (intent: Intent) -> Unit = {}) {
    this?.apply {
        val intent = Intent(this, clazz)
        block.invoke(intent)
        startActivityForResult(intent, requestCode)
    }
}

/**
 * Any 2xx code calls success. 5xx uses the server error or the server-busy default. Every other
 * code, including 1xx, 3xx and 4xx, uses the error or the generic default. For example, 404 with a
 * null error gets the generic message.
 */
fun BaseCode.doOnResponse(success: () -> Unit, fail: (String) -> Unit = {}) {
    when (this.code) {
        in 200..299 -> {
            success()
        }
        in 500..599 -> {
            fail(this.error ?: "服务器开小差了，请稍后重试")
        }
        else -> {
            fail(this.error ?: "网络请求异常")
        }
    }
}

/**
 * Failures go to the default no-op fail lambda and are dropped.
 */
fun BaseCode.doOnSuccess(success: () -> Unit) {
    this.doOnResponse(success)
}

/**
 * Replaces the current primary clip with plain text under the given label.
 */
fun Context.copyText(label: String, text: String) {
    (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(label, text))
}

/**
 * onResponse fires only when the body is non-null, and Retrofit gives a null body for unsuccessful
 * HTTP responses, so a 404 reaches neither lambda. The callback is returned so the caller can keep
 * a reference to it.
 */
fun <T> Call<T>.enqueue(
    onError: (call: Call<T>, t: Throwable) -> Unit = {call: Call<T>, t: Throwable -> },
    onResponse: (call: Call<T>, response: T) -> Unit = { call: Call<T>, response: T -> }
): Callback<T> {
    val callback = object : Callback<T> {
        override fun onFailure(call: Call<T>, t: Throwable) {
            onError.invoke(call, t)
        }

        override fun onResponse(call: Call<T>, response: Response<T>) {
            response.body()?.let { onResponse.invoke(call, it) }
        }
    }
    // Resolves to Call's member enqueue, because members win over extensions, so this does not
    // recurse.
    this.enqueue(callback)
    return callback
}

/**
 * subscribeOn moves the subscription and upstream work onto the executor, and observeOn then hands
 * every emission to the main thread.
 */
fun <T> Observable<T>.schedule(executor: Executor): Observable<T> {
    return this.subscribeOn(Schedulers.from(executor)).observeOn(
        AndroidSchedulers.mainThread()
    )
}

fun <T> Observable<T>.subscribeOnNextConsumerAndErrorConsumer(
    executor: Executor,
    next: Consumer<T>,
    error: Consumer<Throwable>
): Disposable {
    // The caller owns the returned Disposable and must dispose it to stop delivery.
    return this.schedule(executor).subscribe(
        next, error
    )
}

fun View.onClickListener(delayTime: Long = 300L, block: (View) -> Unit) {
    // Captured per call, so each view keeps its own timestamp.
    var lastClickTime = 0L //上次点击事件
    this.setOnClickListener { v ->
        val nowTime = System.currentTimeMillis()
        // The gap must strictly exceed delayTime. With a delay of 300, a click at 1000 ms passes
        // and one at 1200 is rejected. A rejected click leaves the timestamp alone, so a click at
        // 1301 passes.
        if (nowTime - lastClickTime > delayTime) {
            lastClickTime = nowTime
            block(v)
        } else {
            ToastUtil.show("点太快")
        }
    }
}

/**
 * A SeekBar holds a single listener, so this and the two helpers below each replace whatever was
 * set before. They are not cumulative.
 */
fun SeekBar.setOnSeekBarChangeListener(
    onProgressChanged: (seekBar: SeekBar?, progress: Int, fromUser: Boolean) -> Unit = { seekBar: SeekBar?, progress: Int, fromUser: Boolean -> },
    onStartTrackingTouch: (seekBar: SeekBar?) -> Unit = { },
    onStopTrackingTouch: (seekBar: SeekBar?) -> Unit = { }
): SeekBar.OnSeekBarChangeListener {
    val listener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            onProgressChanged.invoke(seekBar, progress, fromUser)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            onStartTrackingTouch.invoke(seekBar)
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            onStopTrackingTouch.invoke(seekBar)
        }
    }
    this.setOnSeekBarChangeListener(listener)
    return listener
}

/**
 * 返回listener
 */
fun SeekBar.doOnProgressChanged(
    action: (seekBar: SeekBar?, progress: Int, fromUser: Boolean) -> Unit = { seekBar: SeekBar?, progress: Int, fromUser: Boolean -> }
): SeekBar.OnSeekBarChangeListener {
    // The other two callbacks are no-ops, so calling this after doOnStopTrackingTouch discards the
    // stop handler.
    val listener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            action(seekBar, progress, fromUser)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
        }
    }
    this.setOnSeekBarChangeListener(listener)
    return listener
}

fun SeekBar.doOnStopTrackingTouch(action: (seekBar: SeekBar?) -> Unit = { }):
        SeekBar.OnSeekBarChangeListener {
    val listener = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            action(seekBar)
        }
    }
    this.setOnSeekBarChangeListener(listener)
    return listener
}

/**
 * price is in cents and turned into a Float string, so 1990 shows as 19.9 and 2000 as 20.0. The
 * true flag means sizes are in dp. An unparsable color string makes Color.parseColor throw.
 */
fun TextView.setPrice(price: Int, symbolSize: Int, numberSize: Int, color: String = "#FF9F00") {
    val ssb = SpannableStringBuilder()

    val rmb = "￥"

    ssb.append(rmb, AbsoluteSizeSpan(symbolSize, true), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    ssb.append((price.toFloat() / 100).toString(), AbsoluteSizeSpan(numberSize, true), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    // The color span covers the symbol and the number together.
    ssb.setSpan(ForegroundColorSpan(Color.parseColor(color)), 0, ssb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    this.text = ssb
}

fun TextView.setOrderPrice(price: Int) {
    val ssb = SpannableStringBuilder()
    ssb.append("￥", AbsoluteSizeSpan(12, true), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    // 整数部分用大号字体，小数部分用小号字体
    val parts = (price.toFloat() / 100).toString().split(".")
    // If the split does not yield exactly two parts, only the currency symbol is shown.
    if (parts.size == 2) {
        ssb.append(parts[0], AbsoluteSizeSpan(18, true), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.append("." + parts[1], AbsoluteSizeSpan(12, true), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    ssb.setSpan(ForegroundColorSpan(Color.parseColor("#282829")), 0, ssb.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    this.text = ssb
}

fun EditText.setHintStyle(text: String, textSize: Int, textColor: String) {
    val ssStyleString = SpannableString(text)
    // 设置字体大小（true表示：前面的字体大小单位为dp）
    val textSize = AbsoluteSizeSpan(textSize, true)
    // Both spans cover the whole hint text.
    ssStyleString.setSpan(textSize, 0, ssStyleString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    ssStyleString.setSpan(
        ForegroundColorSpan(Color.parseColor(textColor)),
        0,
        ssStyleString.length,
        Spannable.SPAN_INCLUSIVE_INCLUSIVE
    )//hint颜色
    this.setHint(ssStyleString)
}

@SuppressLint("SimpleDateFormat")
fun stampToDate(stamp: Long): String {
    // The pattern uses the default locale and time zone.
    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
    // stamp is in seconds, and Date expects milliseconds.
    val lt = stamp * 1000
    val date = Date(lt)
    return simpleDateFormat.format(date)
}

/**
 * A single shared instance; SimpleDateFormat is not synchronized, so callers must use it from one
 * thread at a time.
 */
val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

/**
 * Unlike stampToDate, the receiver here is already in milliseconds.
 */
val Long.formatTime: String
    get() {
        return sdf.format(Date(this))
    }

fun Any.toRequestJson(): RequestBody {
    // A JSONObject uses its own toString, while any other value is serialized by Gson.
    val json = if ((this as? JSONObject) != null) {
        this.toString()
    } else {
        gson.toJson(this)
    }
    return json.toRequestBody("application/json; charset=utf-8".toMediaType())
}

/**
 * The ViewModel is created or fetched on first access only, scoped to this activity's
 * ViewModelStore.
 */
inline fun <reified T : ViewModel> ComponentActivity.viewModels(): Lazy<T> =
    lazy { ViewModelProvider(this).get(T::class.java) }

/**
 * Uses the system display metrics rather than a particular Context's.
 */
val Float.dp
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this,
        Resources.getSystem().displayMetrics
    )

suspend fun Context.loadBitmap(url: String) =
    withContext(Dispatchers.IO) {
        try {
            Glide.with(this@loadBitmap).asBitmap().load(url).submit().get()
        } catch (e: Exception) {
            ToastUtil.logError("loadBitmap", e)
            // Any load failure is logged and yields null instead of throwing.
            null
        }
    }

/**
 * The coroutine is cancelled when the owner's lifecycle is destroyed.
 */
fun LifecycleOwner.launch(block: suspend CoroutineScope.() -> Unit) = lifecycleScope.launch(block = block)
