/*
 * Collects a custom photo specification in a bottom popup and opens the camera screen with it.
 * Text watchers keep the pixel and millimetre fields for the minimum and maximum sizes in step,
 * converting through the DPI field, which defaults to 300. One shared flag stops each conversion
 * from echoing back. On confirm, every field is parsed as an integer and both pixel fields must be
 * present. The values are then packed into a custom SpecInfoBean and passed to NewCameraActivity.
 */
package com.cymezo.institute.view.dialog

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.PhotoParams
import com.cymezo.institute.model.bean.apiV2.SpecColorBean
import com.cymezo.institute.model.bean.apiV2.SpecInfoBean
import com.cymezo.institute.util.applyStyle
import com.cymezo.institute.view.activity.NewCameraActivity
import com.lxj.xpopup.core.BottomPopupView
import com.umeng.analytics.MobclickAgent
import kotlin.math.roundToInt

class HomeCustomSpecDialog(context: Context) : BottomPopupView(context) {
    /**
     * Background colors assigned unchanged to the created spec's background_color. It stays an
     * empty list unless the caller sets it before confirm is pressed.
     */
    var backgrounds = listOf<SpecColorBean>()
    /**
     * Guard shared by all four size watchers: true means the next change came from the user, false
     * means it came from this dialog's own setText. setText runs the other field's watcher before
     * returning, so that watcher sees false, flips it back to true and writes nothing. As a
     * result, one edit updates its partner field once without looping.
     */
    private var specFlag = true

    /**
     * Checks the minimum pixel size first, then the maximum. The first one that is null (empty or
     * not an integer) is marked red, and the method returns without starting anything. Millimetre
     * and file sizes are optional here.
     */
    private fun checkInputParams(
        specName: String,
        minPxSize: Int?,
        maxPxSize: Int?,
        minMmSize: Int?,
        maxMmSize: Int?,
        minFileSize: Int?,
        maxFileSize: Int?
    ) {
        val dpi = getDpi()
        when {
            minPxSize == null -> {
                findViewById<EditText>(R.id.etMinPxSize).apply {
                    applyStyle(textSize = 13, color = "#FF5555")
                }
                // The red marking stays until this field's text changes; its watcher then restores
                // the grey style and background.
                findViewById<EditText>(R.id.etMinPxSize).setBackgroundResource(R.drawable.border_red_6dp)
                return
            }
            maxPxSize == null -> {
                findViewById<EditText>(R.id.etMaxPxSize).apply {
                    applyStyle(textSize = 13, color = "#FF5555")
                }
                findViewById<EditText>(R.id.etMaxPxSize).setBackgroundResource(R.drawable.border_red_6dp)
                return
            }
            else -> {
                val pxSize = minPxSize to maxPxSize
                val mmSize = minMmSize to maxMmSize
                val params = PhotoParams().apply {
                    px_size = pxSize.toList().map { it.toString() }
                    mm_size = mmSize.toList().map { it.toString() }
                    background_color = backgrounds
                    // A blank or whitespace-only name is replaced by a fixed default name.
                    spec_name = if (specName.isBlank()) "自定义规格" else specName
                    // This is the same DPI the watchers used for the displayed conversions,
                    // including the 300 fallback.
                    ppi = dpi
                    // Missing file-size bounds stay as null entries, so this list always has
                    // exactly two elements.
                    file_size = listOf(minFileSize?.toString(), maxFileSize?.toString())
                }
                val spec = SpecInfoBean(isCustom = true, params = params)
                // The event is sent only on the path where both pixel sizes parsed.
                MobclickAgent.onEvent(context, "define_next")
                context.startActivity(
                    Intent(context, NewCameraActivity::class.java).putExtra(
                        "specInfo",
                        spec
                    )
                )
            }
        }

    }

    /**
     * Falls back to 300 when the field is empty or not an integer. An entered 0 is returned as 0,
     * and the converters then produce 0.
     */
    private fun getDpi(): Int {
        return findViewById<EditText>(R.id.etDpi).text.toString().toIntOrNull() ?: 300
    }

    /**
     * BottomPopupView inflates this layout as the popup's content, and every findViewById below
     * looks up ids in it.
     */
    override fun getImplLayoutId(): Int {
        return R.layout.dialog_home_custom_spec
    }

    override fun onCreate() {
        super.onCreate()
        // 设置输入框样式
        findViewById<EditText>(R.id.etMinPxSize).apply { applyStyle(textSize = 13, color = "#33303133") }
        findViewById<EditText>(R.id.etMaxPxSize).apply { applyStyle(textSize = 13, color = "#33303133") }
        findViewById<EditText>(R.id.etSpecName).apply { applyStyle(textSize = 13, color = "#33303133") }
        findViewById<EditText>(R.id.etDpi).apply { applyStyle(textSize = 13, color = "#33303133") }
        findViewById<EditText>(R.id.etMaxMmSize).apply { applyStyle(textSize = 13, color = "#33303133") }
        findViewById<EditText>(R.id.etMinFileSize).apply { applyStyle(textSize = 13, color = "#33303133") }
        findViewById<EditText>(R.id.etMinMmSize).apply { applyStyle(textSize = 13, color = "#33303133") }
        findViewById<EditText>(R.id.etMaxFileSize).apply { applyStyle(textSize = 13, color = "#33303133") }

        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }

        // Each field is read at click time. toIntOrNull turns empty text, decimals and numbers
        // outside the Int range into null.
        findViewById<Button>(R.id.btConfirm).setOnClickListener {
            val specName = findViewById<EditText>(R.id.etSpecName).text.toString()
            val minPxSize = findViewById<EditText>(R.id.etMinPxSize).text.toString().toIntOrNull()
            val maxPxSize = findViewById<EditText>(R.id.etMaxPxSize).text.toString().toIntOrNull()
            val minMmSize = findViewById<EditText>(R.id.etMinMmSize).text.toString().toIntOrNull()
            val maxMmSize = findViewById<EditText>(R.id.etMaxMmSize).text.toString().toIntOrNull()
            val minFileSize = findViewById<EditText>(R.id.etMinFileSize).text.toString().toIntOrNull()
            val maxFileSize = findViewById<EditText>(R.id.etMaxFileSize).text.toString().toIntOrNull()
            checkInputParams(
                specName = specName,
                minPxSize = minPxSize,
                maxPxSize = maxPxSize,
                minMmSize = minMmSize,
                maxMmSize = maxMmSize,
                minFileSize = minFileSize,
                maxFileSize = maxFileSize
            )
        }

        // 添加编辑框改变监听器
        findViewById<EditText>(R.id.etMinPxSize).addTextChangedListener(object : TextWatcher {
            // Any change to this field clears the red error style set by checkInputParams, whether
            // the user typed it or a conversion wrote it.
            override fun afterTextChanged(s: Editable?) {
                findViewById<EditText>(R.id.etMinPxSize).apply {
                    applyStyle(textSize = 13, color = "#33303133")
                }
                findViewById<EditText>(R.id.etMinPxSize).setBackgroundResource(R.drawable.shape_light_gray_5dp)
                if (specFlag) {
                    specFlag = false
                    val minPxSize = s.toString().toIntOrNull()
                    if (minPxSize != null) {
                        // At 300 DPI, 413 px gives 413 × 25.4 / 300 ≈ 34.97, which rounds to 35
                        // mm.
                        val minSpecSize = pxToMm(minPxSize, getDpi()).roundToInt()
                        findViewById<EditText>(R.id.etMinMmSize).setText("$minSpecSize")
                    } else {
                        // Clearing the pixel text, or entering text that is not an integer, also
                        // clears the matching mm field.
                        findViewById<EditText>(R.id.etMinMmSize).setText("")
                    }
                } else {
                    // This change came from the mm watcher's setText, so the flag is re-armed
                    // without writing back.
                    specFlag = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        findViewById<EditText>(R.id.etMaxPxSize).addTextChangedListener(object : TextWatcher {
            // Same steps as the minimum-pixel watcher, applied to the maximum pair.
            override fun afterTextChanged(s: Editable?) {
                findViewById<EditText>(R.id.etMaxPxSize).apply {
                    applyStyle(textSize = 13, color = "#33303133")
                }
                findViewById<EditText>(R.id.etMaxPxSize).setBackgroundResource(R.drawable.shape_light_gray_5dp)
                if (specFlag) {
                    specFlag = false
                    val maxPxSize = s.toString().toIntOrNull()
                    if (maxPxSize != null) {
                        val maxSpecSize = pxToMm(maxPxSize, getDpi()).roundToInt()
                        findViewById<EditText>(R.id.etMaxMmSize).setText("$maxSpecSize")
                    } else {
                        findViewById<EditText>(R.id.etMaxMmSize).setText("")
                    }
                } else {
                    specFlag = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        findViewById<EditText>(R.id.etMinMmSize).addTextChangedListener(object : TextWatcher {
            // Unlike the pixel watchers, this one leaves the field's style alone; only the pixel
            // fields are ever marked red.
            override fun afterTextChanged(s: Editable?) {
                if (specFlag) {
                    specFlag = false
                    val minMmSize = s.toString().toIntOrNull()
                    if (minMmSize != null) {
                        // At 300 DPI, 35 mm gives 35 × 300 / 25.4 ≈ 413.4, which is truncated to
                        // 413 px.
                        val minSpecSize = mmToPx(minMmSize, getDpi())
                        findViewById<EditText>(R.id.etMinPxSize).setText("$minSpecSize")
                    } else {
                        findViewById<EditText>(R.id.etMinPxSize).setText("")
                    }
                } else {
                    specFlag = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        findViewById<EditText>(R.id.etMaxMmSize).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Same flag handshake as the minimum-mm watcher: the max-pixel watcher it triggers
                // sees false and only re-arms the flag.
                if (specFlag) {
                    specFlag = false
                    val maxMmSize = s.toString().toIntOrNull()
                    if (maxMmSize != null) {
                        val maxSpecSize = mmToPx(maxMmSize, getDpi())
                        findViewById<EditText>(R.id.etMaxPxSize).setText("$maxSpecSize")
                    } else {
                        findViewById<EditText>(R.id.etMaxPxSize).setText("")
                    }
                } else {
                    specFlag = true
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // dpi 变化时重新设置像素尺寸，以触发毫米尺寸的重新计算
        findViewById<EditText>(R.id.etDpi).addTextChangedListener(object : TextWatcher {
            // Giving each pixel field its own text again fires its watcher as a user edit would,
            // so both mm fields are recomputed with the new DPI. Pixel values themselves are never
            // recomputed from mm here.
            override fun afterTextChanged(s: Editable?) {
                findViewById<EditText>(R.id.etMinPxSize).setText(findViewById<EditText>(R.id.etMinPxSize).text)
                findViewById<EditText>(R.id.etMaxPxSize).setText(findViewById<EditText>(R.id.etMaxPxSize).text)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * Called only from the pixel watchers, which round the Float result.
     */
    private fun pxToMm(pxSize: Int, dpi: Int): Float {
        // Guards the division; with DPI 0 every recomputed mm field shows 0.
        if (dpi == 0) return 0f
        // 25.4 is millimetres per inch, so pixels ÷ DPI gives inches, and multiplying by 25.4
        // gives millimetres.
        val mmSize = pxSize * 25.4f / dpi
        return mmSize
    }

    /**
     * The multiplication happens in Int before dividing as Double, and toInt drops the fraction
     * instead of rounding. With DPI 0 the result is 0.
     */
    private fun mmToPx(sizeInMm: Int, dpi: Int): Int {
        // 毫米乘以 dpi 再除以 25.4（每英寸毫米数）得到像素
        val sizeInPixels = sizeInMm * dpi / 25.4
        // 截断为整数值
        return sizeInPixels.toInt()
    }
}
