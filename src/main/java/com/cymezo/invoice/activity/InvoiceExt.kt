package com.cymezo.invoice.activity

import android.os.SystemClock
import android.util.Patterns
import android.view.View
import com.cymezo.invoice.adapter.BaseAdapter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A click listener that ignores taps coming less than [delay] ms after the last one it took. */
fun View.onClickListener(delay: Long = 500L, block: (View) -> Unit) {
    var last = 0L
    var clicked = false
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (!clicked || now - last >= delay) {
            clicked = true
            last = now
            block(it)
        }
    }
}

/** "91350100M000100Y43" -> "9135 0100 M000 100Y 43" (groups of four, for numbers that are read aloud). */
fun String.addSpace(): String = chunked(4).joinToString(" ")

/** A time in milliseconds as "yyyy-MM-dd HH:mm". */
fun getFormatTime(time: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(time))

@JvmName("formatTime")
fun Long.getFormatTime(): String = getFormatTime(this)

fun CharSequence.isEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()

/** An adapter whose rows are filled by [bind]. */
fun <T> newAdapter(layout: Int, bind: (item: View, data: T, position: Int) -> Unit): BaseAdapter<T> =
    object : BaseAdapter<T>(layout) {
        override fun convert(item: View, data: T, position: Int) = bind(item, data, position)
    }
