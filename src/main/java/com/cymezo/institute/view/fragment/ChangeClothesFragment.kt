/*
 * Lets the user pick clothes from grouped lists and writes the choice into a view model shared
 * with the activity. When the observed groups arrive, both lists are filled and the first group's
 * clothes are shown. Tapping a group swaps in its clothes. A "no clothes" tile sets the selected
 * key to "-1", highlights itself and clears the model value, and picking any item restores the
 * tile's unselected look.
 */
package com.cymezo.institute.view.fragment

import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import com.cymezo.institute.R
import com.cymezo.institute.view.adapter.ClothesAdapter
import com.cymezo.institute.view.adapter.ClothesGroupAdapter
import com.cymezo.institute.view.base.BaseFragment
import com.cymezo.institute.view.model.ManufactureViewModel
import kotlinx.android.synthetic.main.fragment_clothes.*

class ChangeClothesFragment : BaseFragment(R.layout.fragment_clothes) {

    // Scoped to the activity, so other screens observing it see this fragment's selection.
    private val model by activityViewModels<ManufactureViewModel>()

    private val groupAdapter by lazy { ClothesGroupAdapter() }
    private val clothesAdapter by lazy { ClothesAdapter() }

    override fun initUI(view: View) {
        groupAdapter.apply {
            setOnItemClickListener { _, _, data ->
                clothesAdapter.setData(data.value)
            }
        }

        clothesAdapter.apply {
            setOnItemClickListener { _, _, data ->
                ll_no_clothes.setPadding(0, 0, 0, 0)
                ll_no_clothes.background = ContextCompat.getDrawable(requireContext(), R.drawable.item_clothes_background_unselected)
                tv_clothes.setTextColor(ContextCompat.getColor(requireContext(), R.color.textWhite))
                model.clothes.value = data
            }
        }

        rvClothes.adapter = clothesAdapter
        rvGroup.adapter = groupAdapter

        model.apply {
            clothesGroup.observe(viewLifecycleOwner) { group ->
                groupAdapter.setData(group)
                // first() throws if the observed group list is empty.
                clothesAdapter.setData(group.first().value)
            }
        }

        // "-1" is the selected key meaning "no clothes"
        ll_no_clothes.setOnClickListener {
            // The guard avoids a redundant redraw and null write when "no clothes" is already
            // chosen.
            if (clothesAdapter.selectedKey != "-1") {
                clothesAdapter.selectedKey = "-1"
                it.setPadding(1, 1, 1, 1)
                it.background = ContextCompat.getDrawable(requireContext(), R.drawable.item_clothes_background_selected)
                tv_clothes.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                // Full refresh so the previously highlighted item redraws as unselected.
                clothesAdapter.notifyDataSetChanged()
                model.clothes.value = null
            }
        }
    }
}
