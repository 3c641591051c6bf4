package com.cymezo.institute.view.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * Base of the program's fragments: inflates getViewId() (the layout given to the constructor by
 * default), then runs initUI(view) and initEvent().
 */
abstract class BaseFragment() : Fragment() {

    @LayoutRes
    private var layoutRes: Int = 0

    constructor(@LayoutRes layoutRes: Int) : this() {
        this.layoutRes = layoutRes
    }

    /** The hosting screen when it is a BaseActivity. */
    val fatherActivity: BaseActivity?
        get() = activity as? BaseActivity

    open fun getViewId(): Int = layoutRes

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getViewId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI(view)
        initEvent()
    }

    abstract fun initUI(view: View)

    open fun initEvent() {}

    fun showBaseProgressBar() {
        fatherActivity?.showBaseProgressBar()
    }

    fun dismissBaseProgressBar() {
        fatherActivity?.dismissBaseProgressBar()
    }
}
