/*
 * Shows spec groups and the specs of the chosen group in two linked lists, and reports the picked
 * spec id to a FragmentSpecCallBack. The groups and the starting spec id come in as fragment
 * arguments. initUI finds the views and calls initAdapter, which fills the lists, wires the click
 * handlers and then calls refresh. Selection lives in the isSelected flags on the shared bean
 * objects and in selectSpecId, so the group and spec handlers, refresh and onActivityResult all
 * edit the same state. refresh uses the adapters, so it can run only after initUI.
 */
package com.cymezo.institute.view.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.ShowSpecInfoBean
import com.cymezo.institute.model.bean.apiV2.SpecInfoBean
import com.cymezo.institute.model.bean.apiV2.SpecsGroupBean
import com.cymezo.institute.util.OrderTool
import com.cymezo.institute.view.NoMultiClickListener
import com.cymezo.institute.view.activity.SearchActivity
import com.cymezo.institute.view.adapter.AdapterSpecGroup
import com.cymezo.institute.view.adapter.AdapterSpecInfo
import com.cymezo.institute.view.adapter.baseAdapter.OnItemClickListener
import com.cymezo.institute.view.base.BaseFragment
import com.cymezo.institute.view.base.FragmentArgumentDelegate
import com.cymezo.institute.view.dialog.SpecInfoDialog
import com.cymezo.institute.view.dialog.open

class ManufactureSpecFragment : BaseFragment() {

    private var fragmentSpecCallBack: FragmentSpecCallBack? = null
    /**
     * Group and item indices found by refresh. If the spec id is not found they keep their
     * previous values, which start at 0 and 0.
     */
    private var selectSpecGroupId = 0
    private var selectSpecItemId = 0
    private lateinit var mRvGroup: RecyclerView
    private lateinit var mRvSpec: RecyclerView
    private var specInfoDialog: SpecInfoDialog? = null
    /**
     * Both are backed by FragmentArgumentDelegate, so instance sets them before the fragment is
     * attached.
     */
    private var specsGroupBean: SpecsGroupBean by FragmentArgumentDelegate()
    private var selectSpecId: Int by FragmentArgumentDelegate()
    private lateinit var mTvSearch: TextView
    /**
     * The adapters hold these lists, so they are cleared and refilled in place rather than
     * replaced; notifyDataSetChanged then shows the new contents.
     */
    private var mSpecGroupInfo: ArrayList<SpecsGroupBean.SpecsGroup> = ArrayList()
    private var mSpecInfo: ArrayList<SpecsGroupBean.SpecInfo> = ArrayList()
    private lateinit var adapterGroupName: AdapterSpecGroup
    private lateinit var adapterSpecInfo: AdapterSpecInfo

    interface FragmentSpecCallBack {
        fun selectSpecId(specId: Int)
    }

    companion object {
        fun instance(
            @NonNull specsGroupBean: SpecsGroupBean,
            selectSpecId: Int
        ): ManufactureSpecFragment {
            val fragment = ManufactureSpecFragment()
            fragment.specsGroupBean = specsGroupBean
            fragment.selectSpecId = selectSpecId
            return fragment
        }
    }

    private fun initAdapter() {
        mSpecGroupInfo.clear()
        mSpecGroupInfo.addAll(specsGroupBean.result as ArrayList<SpecsGroupBean.SpecsGroup>)

        //设置第一个规格分组信息
        mSpecInfo.clear()
        // first() throws if result is empty.
        mSpecInfo.addAll(mSpecGroupInfo.first().specs_info as ArrayList<SpecsGroupBean.SpecInfo>)

        adapterGroupName = AdapterSpecGroup(requireContext(), mSpecGroupInfo)
        mRvGroup.adapter = adapterGroupName
        mSpecGroupInfo[0].isSelected = true

        // Each spec shown carries its group's picture URL.
        mSpecInfo.forEach {
            it.group_pic_url = mSpecGroupInfo[0].group_pic_url
        }

        adapterSpecInfo = AdapterSpecInfo(requireContext(), mSpecInfo)
        mRvSpec.adapter = adapterSpecInfo

        mRvGroup.scrollToPosition(0)
        mRvSpec.scrollToPosition(0)

        adapterGroupName.setOnItemClickListener(object : OnItemClickListener<SpecsGroupBean.SpecsGroup> {
            override fun onItemClick(@NonNull view: View, i: Int, @NonNull item: SpecsGroupBean.SpecsGroup) {
                // Tapping the group that is already selected does nothing.
                if (item.isSelected) {
                    return
                }

                //先针对选中规格进行重置
                for (group in mSpecGroupInfo) {
                    if (group.isSelected) {
                        group.isSelected = false
                    }
                }
                //将选中的item选中
                item.isSelected = true

                adapterGroupName.notifyDataSetChanged()
                mRvSpec.scrollToPosition(0)

                //把选中的勾勾重置掉
                for (info in mSpecInfo) {
                    if (info.isSelected) {
                        info.isSelected = false
                    }
                }

                mSpecInfo.clear()
                mSpecInfo.addAll(mSpecGroupInfo[i].specs_info as ArrayList<SpecsGroupBean.SpecInfo>)
                mSpecInfo.forEach {
                    it.group_pic_url = mSpecGroupInfo[i].group_pic_url
                }

                // sp counts positions. If the current selectSpecId is in the new group, that spec
                // is ticked again and scrolled into view.
                var sp = 0
                mSpecInfo.forEach {
                    if (it.spec_id == selectSpecId) {
                        it.isSelected = true
                        mRvSpec.scrollToPosition(sp)
                    }
                    sp++
                }
                adapterSpecInfo.notifyDataSetChanged()
            }
        })

        adapterSpecInfo.setOnItemClickListener(object : OnItemClickListener<SpecsGroupBean.SpecInfo> {
            override fun onItemClick(@NonNull view: View, i: Int, @NonNull item: SpecsGroupBean.SpecInfo) {
                // The details dialog opens before the early return, so tapping a spec that is
                // already ticked still shows it.
                showSpecInfo(item)

                if (item.isSelected) {
                    return
                }

                for (info in mSpecInfo) {
                    if (info.isSelected) {
                        info.isSelected = false
                    }
                }
                item.isSelected = true
                selectSpecId = item.spec_id
                adapterSpecInfo.notifyDataSetChanged()

                // The host is told only when the selection actually changes.
                fragmentSpecCallBack?.selectSpecId(selectSpecId)
            }
        })

        refresh(selectSpecId)
        mTvSearch.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(@NonNull v: View) {
                val intent = Intent(context, SearchActivity::class.java).apply {
                    putExtra("search_switch", -2)
                }
                // The result is matched by this request code in onActivityResult.
                startActivityForResult(intent, 8848)
            }
        })
    }

    private fun showSpecInfo(@NonNull info: SpecsGroupBean.SpecInfo) {
        specInfoDialog = SpecInfoDialog(
                requireContext(),
                ShowSpecInfoBean().apply {
                    specName = info.spec_name
                    pxSize = info.px_size as ArrayList<String>
                    printSize = info.mm_size as ArrayList<String>
                    ppi = info.ppi
                    // fileSize is left unset when file_size is null.
                    info.file_size?.let { fileSize = OrderTool.formatFileSize(it as ArrayList<String?>) }
                }
        )
        specInfoDialog!!.open()
    }

    override fun getViewId(): Int = R.layout.fragment_search_spec

    override fun initUI(@NonNull view: View) {
        mRvGroup = view.findViewById(R.id.rv_spec_group)
        mRvSpec = view.findViewById(R.id.rv_spec_info)
        mTvSearch = view.findViewById(R.id.tv_search)
        initAdapter()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, @Nullable data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 8848) {
            // Throws if an OK result arrives without an intent or without photo_params.
            val specInfo = data!!.getSerializableExtra("specInfo") as SpecInfoBean
            selectSpecId = specInfo.photo_params!!.spec_id
            // The host is notified before the lists are redrawn for the returned spec.
            fragmentSpecCallBack?.selectSpecId(selectSpecId)
            refresh(selectSpecId)
        }
    }

    override fun onAttach(@NonNull context: Context) {
        super.onAttach(context)
        // The host context must implement FragmentSpecCallBack, or the cast throws;
        // setClickListener can replace the listener later.
        fragmentSpecCallBack = context as FragmentSpecCallBack?
    }

    //刷新界面
    fun refresh(specId: Int) {
        // Every group is scanned and the last match wins. For groups [A: 5, 6] and [B: 7], specId
        // 7 gives group 1 and item 0.
        selectSpecId = specId
        var groupId = 0
        var found = false
        for (group in mSpecGroupInfo) {
            var itemId = 0
            group.specs_info!!.forEach {
                if (it.spec_id == specId) {
                    selectSpecGroupId = groupId
                    selectSpecItemId = itemId
                    found = true
                }
                itemId++
            }
            groupId++
        }

        for (group in mSpecGroupInfo) {
            if (group.isSelected) {
                group.isSelected = false
            }
        }

        // Only this step checks the index. The list access below does not, so an empty group list
        // throws there.
        if (selectSpecGroupId < mSpecGroupInfo.size) {
            mSpecGroupInfo[selectSpecGroupId].isSelected = true
        }

        for (info in mSpecInfo) {
            if (info.isSelected) {
                info.isSelected = false
            }
        }
        mSpecInfo.clear()
        mSpecInfo.addAll(mSpecGroupInfo[selectSpecGroupId].specs_info as ArrayList<SpecsGroupBean.SpecInfo>)
        mSpecInfo.forEach {
            it.group_pic_url = mSpecGroupInfo[selectSpecGroupId].group_pic_url
        }
        // A spec id of 0 means nothing is selected, and nothing is ticked when the id was not
        // found. The group is still taken from the leftover index.
        if (selectSpecId != 0 && found) {
            mSpecInfo[selectSpecItemId].isSelected = true
        }

        adapterGroupName.notifyDataSetChanged()
        adapterSpecInfo.notifyDataSetChanged()

        // Both lists scroll to the spec that was found, or to the leftover indices when it was
        // not.
        mRvGroup.scrollToPosition(selectSpecGroupId)
        mRvSpec.scrollToPosition(selectSpecItemId)
    }

    /**
     * Replaces the callback set in onAttach.
     */
    fun setClickListener(@NonNull clickListener: FragmentSpecCallBack) {
        fragmentSpecCallBack = clickListener
    }
}
