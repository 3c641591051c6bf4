/*
 * Shows a bottom dialog with two lists, one of spec groups and one of the specs in the selected
 * group, built from a serialized SpecsGroupBean and a preselected spec id. onCreate reads both
 * from the arguments, and onCreateView finds the views and calls initView. initView fills the
 * adapters, marks the preselected group and spec, and wires the click handlers. Selection lives in
 * the isSelected flags on the bean objects, which the backing lists hold by reference. Choosing a
 * spec or tapping search reports to the SearchSpecDialogListener and closes the dialog.
 */
package com.cymezo.institute.view.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.SpecsGroupBean
import com.cymezo.institute.util.LogUtil
import com.cymezo.institute.view.NoMultiClickListener
import com.cymezo.institute.view.adapter.AdapterSpecGroup
import com.cymezo.institute.view.adapter.AdapterSpecInfo
import com.cymezo.institute.view.adapter.baseAdapter.OnItemClickListener

class SearchSpecDialog : DialogFragment() {
    private lateinit var mSpecsGroup: SpecsGroupBean
    /**
     * Zero means no spec is preselected. It is updated when a spec is picked, so switching groups
     * can re-mark it.
     */
    private var selectSpecId: Int = 0
    private lateinit var adapterSpecInfo: AdapterSpecInfo
    /**
     * Despite the name, this is the index of the preselected group in mSpecGroupInfo. It defaults
     * to 0, the first group.
     */
    private var selectSpecGroupId: Int = 0
    /**
     * Index of the preselected spec inside its group, used only for the initial scroll.
     */
    private var selectSpecItemId: Int = 0
    private lateinit var adapterGroupName: AdapterSpecGroup
    /**
     * Backing lists for the two adapters. They are cleared and refilled in place, and then the
     * adapter is notified, so each adapter keeps the same list instance.
     */
    private var mSpecGroupInfo: ArrayList<SpecsGroupBean.SpecsGroup> = ArrayList()
    private var mSpecInfo: ArrayList<SpecsGroupBean.SpecInfo> = ArrayList()
    private lateinit var mRvGroup: RecyclerView
    private lateinit var mRvSpec: RecyclerView
    private lateinit var mTvSearch: TextView
    /**
     * Optional. Without it, spec taps change only the flags, and neither spec taps nor search
     * dismiss the dialog.
     */
    private var searchSpecDialogListener: SearchSpecDialogListener? = null

    fun setClickListener(searchSpecDialogListener: SearchSpecDialogListener) {
        this.searchSpecDialogListener = searchSpecDialogListener
    }

    companion object {
        /**
         * The bean travels through the Bundle with putSerializable, so it is rebuilt from the
         * arguments when the fragment is recreated.
         */
        fun instance(specsGroupBean: SpecsGroupBean, selectSpecId: Int): SearchSpecDialog {
            return SearchSpecDialog().apply {
                arguments = Bundle().apply {
                    putSerializable("specsGroupBean", specsGroupBean)
                    putInt("selectSpecId", selectSpecId)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        isCancelable = true
        // The arguments are expected to come from instance(). Without them, the !! throws.
        arguments!!.run {
            mSpecsGroup = getSerializable("specsGroupBean") as SpecsGroupBean
            selectSpecId = getInt("selectSpecId")
        }

        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.dialog_search_spec, container, false)
        mRvGroup = root.findViewById(R.id.rv_spec_group)
        mRvSpec = root.findViewById(R.id.rv_spec_info)
        mTvSearch = root.findViewById(R.id.tv_search)
        initView()
        return root
    }

    private fun initView() {
        mSpecGroupInfo.clear()
        mSpecGroupInfo.addAll(mSpecsGroup.result as ArrayList<SpecsGroupBean.SpecsGroup>)
        mSpecInfo.clear()
        // first() needs at least one group in result. That group's specs are the default
        // right-hand list.
        mSpecInfo.addAll(mSpecGroupInfo.first().specs_info as ArrayList<SpecsGroupBean.SpecInfo>)


        //选中状态初始化
        if (selectSpecId != 0) {
            // Example: if spec id 42 is the fourth spec of the third group, selectSpecGroupId
            // becomes 2 and selectSpecItemId becomes 3. If no spec matches, both stay 0.
            mSpecGroupInfo.forEachIndexed { specGroupPosition, specsGroup ->
                specsGroup.specs_info!!.forEachIndexed { specPosition, specInfo ->
                    if (specInfo.spec_id == selectSpecId) {
                        selectSpecGroupId = specGroupPosition
                        LogUtil.log("specGroupPosition:$specGroupPosition")

                        // Each match reloads the spec list from the matching group, clears stale
                        // flags and marks only the matched spec.
                        mSpecInfo.clear()
                        mSpecInfo.addAll(mSpecGroupInfo[selectSpecGroupId].specs_info as ArrayList<SpecsGroupBean.SpecInfo>)
                        mSpecInfo.forEach {
                            if (it.isSelected) {
                                it.isSelected = false
                            }
                        }
                        mSpecInfo[specPosition].isSelected = true
                        selectSpecItemId = specPosition
                        LogUtil.log("specPosition:$specPosition")

                    }
                }
            }
        }

        // Clears group flags that may remain on the shared bean objects before marking exactly one
        // group.
        mSpecGroupInfo.forEach {
            if (it.isSelected) {
                it.isSelected = false
            }
        }
        mSpecGroupInfo[selectSpecGroupId].isSelected = true

        adapterGroupName = AdapterSpecGroup(context!!, mSpecGroupInfo)
        mRvGroup.adapter = adapterGroupName

        // Each spec copies its group's picture URL, presumably so the spec adapter can draw it.
        mSpecInfo.forEach { it.group_pic_url = mSpecGroupInfo[selectSpecGroupId].group_pic_url }
        adapterSpecInfo = AdapterSpecInfo(context!!, mSpecInfo)
        mRvSpec.adapter = adapterSpecInfo

        mRvGroup.scrollToPosition(selectSpecGroupId)
        mRvSpec.scrollToPosition(selectSpecItemId)

        adapterGroupName.setOnItemClickListener(object :
            OnItemClickListener<SpecsGroupBean.SpecsGroup> {
            override fun onItemClick(view: View, position: Int, item: SpecsGroupBean.SpecsGroup) {
                // Tapping the group that is already selected does nothing, which avoids rebuilding
                // the list.
                if (item.isSelected) {
                    return
                }
                mSpecGroupInfo.forEach { if (it.isSelected) it.isSelected = false }
                item.isSelected = true
                adapterGroupName.notifyDataSetChanged()
                // Clears the flags on the outgoing group's specs before the list is replaced.
                // Those objects stay inside the bean and would otherwise show as selected on
                // return.
                mSpecInfo.forEach { if (it.isSelected) it.isSelected = false }
                mSpecInfo.clear()
                mSpecInfo.addAll(mSpecGroupInfo[position].specs_info as ArrayList<SpecsGroupBean.SpecInfo>)
                item.specs_info!!.forEach { if (it.isSelected) it.isSelected = false }
                //初始化选中状态，因为重新切换规格组后选中状态还是
                item.specs_info!!.forEach {
                    if (it.spec_id == selectSpecId) {
                        it.isSelected = true
                    }
                }
                mSpecInfo.forEach {
                    it.group_pic_url = mSpecGroupInfo[position].group_pic_url
                }

                adapterSpecInfo.notifyDataSetChanged()
            }

        })

        adapterSpecInfo.setOnItemClickListener(object :
            OnItemClickListener<SpecsGroupBean.SpecInfo> {
            override fun onItemClick(view: View, position: Int, item: SpecsGroupBean.SpecInfo) {
                if (item.isSelected) {
                    return
                }
                mSpecInfo.forEach { if (it.isSelected) it.isSelected = false }
                item.isSelected = true
                // The new id is stored and reported, the list is refreshed and the dialog closes,
                // but only when a listener is set.
                searchSpecDialogListener?.run {
                    // Inside run, selectSpecId still refers to this dialog's field, so a later
                    // group switch re-marks this spec.
                    selectSpecId = item.spec_id
                    LogUtil.log("adapterSpecInfo:position:$position :selectSpecId:$selectSpecId")
                    selectSpec(selectSpecId)
                    adapterSpecInfo.notifyDataSetChanged()
                    dismiss()
                }
            }

        })

        // Tapping search hands control to the listener's goSearch and closes the dialog.
        mTvSearch.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                searchSpecDialogListener?.run {
                    goSearch()
                    dismiss()
                }
            }
        })

    }

    override fun onStart() {
        super.onStart()
        // The window is anchored to the bottom and spans the full width with content height. A dim
        // amount of 0 leaves the screen behind undarkened.
        if (dialog != null) {
            dialog!!.window!!.setGravity(Gravity.BOTTOM)
            dialog!!.window!!.setWindowAnimations(R.style.anim_bottom_dialog)
            dialog!!.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            dialog!!.window!!.setDimAmount(0f)
        }
    }

    /**
     * Callbacks to the host: goSearch for the search button, and selectSpec with the chosen
     * spec_id.
     */
    interface SearchSpecDialogListener {
        fun goSearch()
        fun selectSpec(selectSpecId: Int)
    }
}
