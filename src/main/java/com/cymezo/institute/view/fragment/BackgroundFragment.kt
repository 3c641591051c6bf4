/*
 * Lists background colors from an activity-scoped view model and writes the tapped one back.
 * Colors flow from backgroundColors into the adapter, and a tap stamps the item's position into
 * its index before publishing it as backgroundColor.
 */
package com.cymezo.institute.view.fragment

import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.cymezo.institute.R
import com.cymezo.institute.view.adapter.BackgroundColorAdapter
import com.cymezo.institute.view.base.BaseFragment
import com.cymezo.institute.view.model.ManufactureViewModel
import kotlinx.android.synthetic.main.fragment_background.view.*

class BackgroundFragment : BaseFragment(R.layout.fragment_background) {
    // Scoped to the activity, so other fragments of that activity see the same instance.
    private val model: ManufactureViewModel by activityViewModels()
    private val adapter: BackgroundColorAdapter by lazy { BackgroundColorAdapter() }

    override fun initUI(view: View) {
        this.view!!.apply {
            rvBackground.adapter = adapter
        }
        // The index is set before the assignment, so observers of backgroundColor read the current
        // position.
        adapter.setOnItemClickListener { position, _, data ->
            data.index = position
            model.backgroundColor.value = data
        }
        // Tied to the view lifecycle, so updates stop once the view is destroyed.
        model.backgroundColors.observe(viewLifecycleOwner, Observer {
            adapter.setData(it)
        })
    }
}
