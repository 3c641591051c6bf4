/*
 * A search input field that keeps its left compound drawable and adds a delete icon on the right
 * whenever it holds text. Each edit runs afterTextChanged, which sets or clears drawableDel and
 * passes the Editable to the text-change listener. onTouchEvent reads drawableDel, so taps near
 * the icon only count while text exists; a hit clears the field and notifies the fork listener.
 * Pressing Enter hides the soft keyboard and notifies the search listener.
 */
package com.cymezo.IDPhotoVerify.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.appcompat.widget.AppCompatEditText
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.cymezo.IDPhotoVerify.R

class SearchEditText : AppCompatEditText, TextWatcher, View.OnKeyListener {

    private var drawables: Array<Drawable>? = null
    private var drawableLeft: Drawable? = null
    private var drawableDel: Drawable? = null
    private var rect: Rect? = null
    private var mListener : OnTextChangeListener? = null

    interface OnSearchClickListener {
        fun onSearchClick(view: View)
    }

    private var listener: OnSearchClickListener? = null

    interface OnTextChangeListener {
        fun onTextChange(arg0: Editable)
    }

    interface OnForkClickListener {
        fun onForkClick()
    }

    private var onForkClickListener: OnForkClickListener? = null

    fun setOnSearchClickListener(listener: OnSearchClickListener) {
        this.listener = listener
    }

    fun setOnForkClickListener(listener: OnForkClickListener) {
        this.onForkClickListener = listener
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, android.R.attr.editTextStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        // The constructors chain into the last one, which alone calls init().
        if (null == drawables) {
            drawables = compoundDrawables
        }
        if (null == drawableLeft) {
            // Index 0 is the left slot; it is kept so that afterTextChanged can put it back each
            // time it resets all four drawables.
            drawableLeft = drawables!![0]
        }
        val ss = SpannableString("    输入规格名称、或像素、或尺寸")
        // The span covers the whole hint and fixes it at 12dp, whatever the field's own text size
        // is.
        ss.setSpan(AbsoluteSizeSpan(12, true), 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        hint = SpannedString(ss)
        setOnKeyListener(this)
        addTextChangedListener(this)
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    fun setOnTextChangeListener(listener : OnTextChangeListener){
        mListener = listener
    }

    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only key-down is handled, so one press fires the search callback once; with no search
        // listener, Enter is left alone.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN && listener != null) {
            val imm = v.context.getSystemService(
                    Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (imm.isActive) {
                imm.hideSoftInputFromWindow(v.applicationWindowToken, 0)
            }
            listener!!.onSearchClick(v)
        }
        // Returning false lets the key event continue to the default handling.
        return false
    }

    private fun forkClick() {
        // Clearing the text runs afterTextChanged, which removes the delete icon before the fork
        // listener is called.
        setText("")
        onForkClickListener?.onForkClick()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // drawableDel is null while the field is empty, so touches then skip the hit test.
        if (null != drawableDel && event.action == MotionEvent.ACTION_UP) {
            val x = event.rawX.toInt()
            val y = event.rawY.toInt()
            if (rect == null) {
                rect = Rect()
            }
            getGlobalVisibleRect(rect)
            // Hit area of the delete icon, enlarged around the right edge
            rect!!.left = rect!!.right - drawableDel!!.intrinsicWidth - 50
            // Example in pixels: with right 1000 and an icon 48 wide, the box runs from 902 to
            // 1020, widened 20 above and below.
            rect!!.right += 20
            rect!!.top -= 20
            rect!!.bottom += 20
            // A hit only counts when a fork listener is set.
            if (rect!!.contains(x, y) && onForkClickListener != null) {
                forkClick()
            }
        }
        // The event always goes on to the superclass, so caret and focus handling still happen.
        return super.onTouchEvent(event)
    }

    override fun afterTextChanged(arg0: Editable) {
        // An empty field gets no delete icon; any text loads it again.
        drawableDel = if (length() < 1) null else ContextCompat.getDrawable(context, R.mipmap.delete_icon)
        setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, drawableDel, null)
        compoundDrawablePadding = 30
        if (mListener!=null){
            mListener!!.onTextChange(arg0)
        }
    }

    override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
    }

    override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
    }

}
