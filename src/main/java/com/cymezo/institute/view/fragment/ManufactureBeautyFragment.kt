/*
 * Keeps its own FairLevel and redraws from it in showState; each change hands the host a copy of
 * it, never the fragment's object. No Beauty resets the levels to empty and Basic Beauty applies
 * the presets, but each works only from the opposite state. A tap on an item row checks that row
 * and opens a slider dialog, whose confirm writes into the fragment's levels. refresh lets the
 * host replace the levels from outside.
 */
package com.cymezo.institute.view.fragment

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.forEachIndexed
import com.cymezo.institute.R
import com.cymezo.institute.common.FairLevelPresets
import com.cymezo.institute.model.bean.apiV2.ManufactureRequestBean
import com.cymezo.institute.model.bean.apiV2.emptyFairLevel
import com.cymezo.institute.view.base.BaseFragment
import com.cymezo.institute.view.dialog.BeautyProgressDialog
import com.lxj.xpopup.XPopup

/**
 * Beauty tab of ManufactureActivity: no beauty, basic beauty, and per item (eyes, mouth, whiten,
 * smooth, brighten eyes, face lift) a slider dialog. Each change goes to the host with its status:
 * 0 no beauty, 1 basic beauty, 2 an item adjusted.
 */
class ManufactureBeautyFragment : BaseFragment() {

    interface FragmentBeautyCallBack {
        fun adjustedBeautyValue(fairLevel: ManufactureRequestBean.FairLevel, fairLevelStatus: Int)
    }

    /**
     * Null when the host does not implement the interface; changes are then still shown but
     * reported to no one.
     */
    private var fragmentBeautyCallBack: FragmentBeautyCallBack? = null
    /**
     * Compared with emptyFairLevel by equals to tell whether any beauty is on, so it starts as a
     * copy of the empty levels.
     */
    private var fairLevel = emptyFairLevel.copy()
    /**
     * Index of the tapped child of layoutBeautyItem; the dialog's when maps 0 to the eyes, 1
     * mouth, 2 whiten, 3 smooth, 4 brighten eyes and 5 face lift.
     */
    private var currentBeautyItem = 0
    private val white = Color.WHITE
    private val blue = Color.parseColor("#438BF9")

    companion object {
        fun instance(): ManufactureBeautyFragment = ManufactureBeautyFragment()
    }

    override fun getViewId(): Int = R.layout.fragment_beauty

    override fun initUI(view: View) {
        // The child's position in the row becomes the item number, so the children's order in the
        // layout must follow the when in showBeautyDialog.
        view.findViewById<ViewGroup>(R.id.layoutBeautyItem).forEachIndexed { i, v ->
            v.setOnClickListener {
                currentBeautyItem = i
                checkBeautyItem()
                showBeautyDialog()
            }
        }
        view.findViewById<View>(R.id.noBeauty).setOnClickListener {
            // Tapping No Beauty while beauty is already off changes nothing and sends no callback.
            if (fairLevel != emptyFairLevel) {
                fairLevel = emptyFairLevel.copy()
                showState()
                fragmentBeautyCallBack?.adjustedBeautyValue(fairLevel.copy(), 0)
            }
        }
        view.findViewById<View>(R.id.layoutBasicBeauty).setOnClickListener {
            // Basic Beauty applies only from the no-beauty state, so tapping it after items were
            // adjusted keeps the adjusted values.
            if (fairLevel == emptyFairLevel) {
                fairLevel = FairLevelPresets.basicFairLevel().copy()
                showState()
                fragmentBeautyCallBack?.adjustedBeautyValue(fairLevel.copy(), 1)
            }
        }
        showState()
    }

    /** Shows these levels (the host rolled back after a failed task). */
    fun refresh(fairLevel: ManufactureRequestBean.FairLevel) {
        this.fairLevel = fairLevel.copy()
        // Before the view exists the levels are only stored; initUI's showState draws them later.
        if (view != null) showState()
    }

    private fun showState() {
        val root = requireView()
        // Beauty counts as on as soon as any level differs from the empty one; only then are the
        // item row and top background shown.
        val beauty = fairLevel != emptyFairLevel
        root.findViewById<View>(R.id.layoutBeautyItem).visibility = if (beauty) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.beautyTopBackground).visibility = if (beauty) View.VISIBLE else View.GONE
        root.findViewById<TextView>(R.id.tvNoBeauty).setTextColor(if (beauty) white else blue)
        root.findViewById<TextView>(R.id.tvBasicBeauty).setTextColor(if (beauty) blue else white)
        root.findViewById<ImageView>(R.id.ivNoBeauty)
            .setImageResource(if (beauty) R.mipmap.no_beauty_unselected else R.mipmap.no_beauty_selected)
        root.findViewById<ImageView>(R.id.ivBasicBeauty)
            .setImageResource(if (beauty) R.mipmap.basic_beauty_selected else R.mipmap.basic_beauty_unselected)
        checkBeautyItem()
    }

    /**
     * Exactly one child, the current item, ends up checked; each child must implement Checkable or
     * the cast throws.
     */
    private fun checkBeautyItem() {
        requireView().findViewById<ViewGroup>(R.id.layoutBeautyItem).forEachIndexed { i, v ->
            (v as Checkable).isChecked = i == currentBeautyItem
        }
    }

    private fun showBeautyDialog() {
        val dialog = BeautyProgressDialog(requireContext())
        // The dialog receives the fragment's own object, not a copy.
        dialog.fairLevel = fairLevel
        dialog.currentItem = currentBeautyItem
        // Item 0 sets both eyes; the other items use only the first value.
        dialog.confirmListener = { value1, value2 ->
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
            fragmentBeautyCallBack?.adjustedBeautyValue(fairLevel.copy(), 2)
        }
        // The dialog cannot be dismissed by a tap outside it or by dragging.
        XPopup.Builder(requireContext())
            .dismissOnTouchOutside(false)
            .enableDrag(false)
            .asCustom(dialog)
            .show()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity implements the callback.
        fragmentBeautyCallBack = context as? FragmentBeautyCallBack
    }
}
