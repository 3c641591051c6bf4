/*
 * Shows a beauty panel that switches between a "no beauty" mode and a basic mode, and lets the
 * user tune single beauty items through a progress dialog. Each mode switch replaces fairLevel
 * with a copy of a preset and publishes it to the activity-scoped ManufactureViewModel. Clicking
 * an item records its index, updates the checked states, and opens the dialog. Confirming the
 * dialog writes the chosen values into fairLevel and publishes it again.
 */
package com.cymezo.institute.view.fragment

import android.graphics.Color
import android.view.View
import android.widget.Checkable
import androidx.core.view.forEachIndexed
import androidx.fragment.app.activityViewModels
import com.cymezo.institute.R
import com.cymezo.institute.common.FairLevelPresets
import com.cymezo.institute.model.bean.apiV2.FairLevel
import com.cymezo.institute.model.bean.apiV2.emptyFairLevel
import com.cymezo.institute.view.base.BaseFragment
import com.cymezo.institute.view.dialog.BeautyProgressDialog
import com.cymezo.institute.view.model.ManufactureViewModel
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.fragment_beauty.*

class BeautyFragment : BaseFragment(R.layout.fragment_beauty) {

    // Index of the item the dialog edits, matching the child order in layoutBeautyItem.
    private var currentBeautyItem = 0
    private val white = Color.WHITE
    private var fairLevel = FairLevel()
    private val blue = Color.parseColor("#438BF9")
    private val model: ManufactureViewModel by activityViewModels()

    // Checks only the child at currentBeautyItem and unchecks the rest, so every child must
    // implement Checkable or the cast throws.
    private fun checkBeautyItem() {
        layoutBeautyItem.forEachIndexed { i, v ->
            (v as Checkable).isChecked = i == currentBeautyItem
        }
    }

    private fun showBeautyDialog() {
        val dialog = BeautyProgressDialog(requireContext())
        dialog.fairLevel = fairLevel
        // The lambda reads currentBeautyItem and fairLevel when the user confirms, not when the
        // dialog is built. An index above 5 changes no field but still publishes.
        dialog.confirmListener = { value1, value2 ->
            // Item 0 sets both eyes; the other items use only the first value
            when (currentBeautyItem) {
                0 -> {
                    fairLevel.leyelarge = value1
                    fairLevel.reyelarge = value2
                }
                1 -> fairLevel.mouthlarge = value1
                2 -> fairLevel.skinwhite = value1
                3 -> fairLevel.skinsoft = value1
                4 -> fairLevel.coseye = value1
                5 -> fairLevel.facelift = value1
            }
            model.fairLevel.value = fairLevel
        }
        dialog.currentItem = currentBeautyItem
        XPopup.Builder(requireContext())
            .dismissOnTouchOutside(false)
            .enableDrag(false)
            .asCustom(dialog)
            .show()
    }

    override fun initUI(view: View) {

        layoutBeautyItem.forEachIndexed { i, v ->
            v.setOnClickListener(ItemClickListener(i, this))
        }

        noBeauty.setOnClickListener {
            // The visibility of layoutBeautyItem acts as the mode flag, so tapping the mode that
            // is already active does nothing.
            if (layoutBeautyItem.visibility == View.VISIBLE) {
                layoutBeautyItem.visibility = View.GONE
                beautyTopBackground.visibility = View.GONE
                tvNoBeauty.setTextColor(blue)
                tvBasicBeauty.setTextColor(white)
                ivNoBeauty.setImageResource(R.mipmap.no_beauty_selected)
                ivBasicBeauty.setImageResource(R.mipmap.basic_beauty_unselected)
                // The preset is copied so that later edits to fairLevel leave the shared
                // emptyFairLevel unchanged.
                fairLevel = emptyFairLevel.copy()
                model.fairLevel.value = fairLevel
            }
        }

        layoutBasicBeauty.setOnClickListener {
            if (layoutBeautyItem.visibility != View.VISIBLE) {
                layoutBeautyItem.visibility = View.VISIBLE
                beautyTopBackground.visibility = View.VISIBLE
                tvNoBeauty.setTextColor(white)
                tvBasicBeauty.setTextColor(blue)
                ivNoBeauty.setImageResource(R.mipmap.no_beauty_unselected)
                ivBasicBeauty.setImageResource(R.mipmap.basic_beauty_selected)
                // The preset is copied for the same reason, so item edits never alter the basic
                // preset.
                fairLevel = FairLevelPresets.Companion.basicFairLevel().copy()
                model.fairLevel.value = fairLevel
            }
        }
    }

    // Holds the fragment so a click can set its private index and call its private helpers in
    // order.
    private class ItemClickListener(
        val index: Int,
        val fragment: BeautyFragment
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.currentBeautyItem = index
            fragment.checkBeautyItem()
            fragment.showBeautyDialog()
        }
    }
}
