/*
 * Shows a list of background colours decoded from a spec JSON string and reports the tapped row's
 * index to a callback. The JSON lives in the fragment arguments: instance stores it, initUI
 * decodes it once the list view is found, and refresh replaces it. The callback comes from
 * onAttach or setClickListener, whichever ran last.
 */
package com.cymezo.institute.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.SpecColorBean
import com.cymezo.institute.view.adapter.BackgroundColorAdapter
import com.cymezo.institute.view.base.BaseFragment

/**
 * Background tab of ManufactureActivity: the spec's background colours (given as JSON); tapping
 * one reports its index to the host.
 */
class ManufactureBackgroundColorFragment : BaseFragment() {

    interface FragmentBackgroundColorCallBack {
        fun selectBackgroundColor(selectedBackNumber: Int)
    }

    private var fragmentBackgroundColorCallBack: FragmentBackgroundColorCallBack? = null
    private var rvBackgroundColor: RecyclerView? = null

    companion object {
        private const val SPECS_JSON = "specsJson"

        fun instance(specsJson: String): ManufactureBackgroundColorFragment {
            val fragment = ManufactureBackgroundColorFragment()
            fragment.arguments = Bundle().apply { putString(SPECS_JSON, specsJson) }
            return fragment
        }
    }

    override fun getViewId(): Int = R.layout.fragment_background

    override fun initUI(view: View) {
        rvBackgroundColor = view.findViewById(R.id.rvBackground)
        showColors(arguments?.getString(SPECS_JSON))
    }

    /** Shows the colours of another spec; the first one starts selected. */
    fun refresh(specsJson: String) {
        // Keeping the JSON in the arguments means a later initUI, such as after the view is
        // recreated, shows this spec rather than the one given to instance.
        arguments = (arguments ?: Bundle()).apply { putString(SPECS_JSON, specsJson) }
        // Before initUI the list view is null, so drawing waits for initUI to read the arguments.
        if (rvBackgroundColor != null) showColors(specsJson)
    }

    private fun showColors(specsJson: String?) {
        // Null JSON gives an empty list, while malformed JSON makes Gson throw.
        val colors: List<SpecColorBean> = specsJson?.let {
            Gson().fromJson<List<SpecColorBean>>(it, object : TypeToken<List<SpecColorBean>>() {}.type)
        } ?: listOf()
        val adapter = BackgroundColorAdapter()
        // The callback field is read at tap time, so one set after this call still receives taps;
        // tapping the third row reports 2.
        adapter.setOnItemClickListener { position, _, _ ->
            fragmentBackgroundColorCallBack?.selectBackgroundColor(position)
        }
        adapter.setData(colors)
        rvBackgroundColor?.adapter = adapter
    }

    /**
     * A context that does not implement the interface sets the callback to null, which drops any
     * callback given earlier by setClickListener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity implements the callback.
        fragmentBackgroundColorCallBack = context as? FragmentBackgroundColorCallBack
    }

    fun setClickListener(callBack: FragmentBackgroundColorCallBack) {
        fragmentBackgroundColorCallBack = callBack
    }
}
