/*
 * Runs a two-level clothes picker: one RecyclerView lists clothes groups, another lists the
 * selected group's items, and a separate row stands for no clothes. instance() packs a ClothesBean
 * into the arguments, onCreate reads it back, and initUI binds the views and calls initAdapter.
 * Selection is held in the isSelected flags of the bean objects themselves, with clothesKey and
 * noClothes recording the current choice. Each item pick or no-clothes tap reports the key to
 * FragmentClotheCallBack. refresh lets the host reselect a key from outside, and it needs initUI
 * to have run first because it uses the views and adapters.
 */
package com.cymezo.institute.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.ClothesBean
import com.cymezo.institute.view.NoMultiClickListener
import com.cymezo.institute.view.adapter.AdapterClothesGroup
import com.cymezo.institute.view.adapter.AdapterClothesList
import com.cymezo.institute.view.adapter.baseAdapter.OnItemClickListener
import com.cymezo.institute.view.base.BaseFragment

class ManufactureClothesFragment : BaseFragment() {
    /**
     * Set by onAttach from the host context or by setClickListener, and whichever call runs last
     * wins.
     */
    private var fragmentClotheCallBack: FragmentClotheCallBack? = null

    private lateinit var clothesBean: ClothesBean
    private var clotheGroup: MutableList<ClothesBean.ClothesData> = ArrayList()//衣服组名
    private var clothesList: MutableList<ClothesBean.ValueData> = ArrayList()//衣服列表

    /**
     * "-1" means no item is chosen; refresh treats the same value as a request for no clothes.
     */
    private var clothesKey: String = "-1"//上次选择的服装key
    private var noClothes: Boolean = true//是否选择无服装

    private lateinit var llNoClothes: LinearLayout//无服装
    private lateinit var tvClothes: TextView//服装
    private lateinit var rvClotheGroup: RecyclerView//服装组名列表
    private lateinit var rvClothesList: RecyclerView//服装组列表

    private lateinit var adapterGroupName: AdapterClothesGroup
    private lateinit var adapterClothesList: AdapterClothesList

    override fun getViewId(): Int {
        return R.layout.fragment_select_clothes
    }

    //刷新服装显示
    private fun changeView() {
        // This branch uses adapterClothesList, so it needs initAdapter to have run first.
        if (noClothes) {
            llNoClothes.setPadding(1, 1, 1, 1)
            llNoClothes.background =
                ContextCompat.getDrawable(requireContext(), R.drawable.item_clothes_background_selected)
            tvClothes.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
            // Clears flags in every group, not only the visible list, so switching groups later
            // shows nothing highlighted while no clothes is chosen.
            clotheGroup.forEach { groupData ->
                groupData.value!!.forEach { it ->
                    if (it.isSelected) {
                        it.isSelected = false
                    }
                }
            }
            adapterClothesList.notifyDataSetChanged()
        } else {
            llNoClothes.setPadding(0, 0, 0, 0)
            llNoClothes.setBackgroundResource(R.drawable.item_clothes_background_unselected)
            tvClothes.setTextColor(ContextCompat.getColor(requireContext(), R.color.textWhite))
        }
    }

    private fun initAdapter() {
        clotheGroup.clear()
        // The casts need data and each group's value to be ArrayList instances, and first() throws
        // if there are no groups.
        clotheGroup.addAll(clothesBean.data as ArrayList<ClothesBean.ClothesData>)
        clothesList.clear()
        clothesList.addAll(clotheGroup.first().value as ArrayList<ClothesBean.ValueData>)//初始化第一组服装组
        adapterGroupName = AdapterClothesGroup(requireContext(), clotheGroup)
        adapterClothesList = AdapterClothesList(requireContext(), clothesList)
        rvClotheGroup.adapter = adapterGroupName
        rvClothesList.adapter = adapterClothesList

        //选择第一组服装
        clotheGroup[0].isSelected = true
        //服装分组和适配器滑动置顶
        rvClotheGroup.scrollToPosition(0)
        rvClothesList.scrollToPosition(0)

        //服装分组名称点击事件
        adapterGroupName.setOnItemClickListener(object :
            OnItemClickListener<ClothesBean.ClothesData> {
            override fun onItemClick(view: View, position: Int, item: ClothesBean.ClothesData) {
                if (item.isSelected) {
                    //如果该分组已经被选中则不处理
                    return
                }
                // Keeps exactly one group flagged as selected.
                clotheGroup.forEach { it ->//取消所有分组选中
                    if (it.isSelected) {
                        it.isSelected = false
                    }
                }
                item.isSelected = true//选择该分组
                adapterGroupName.notifyDataSetChanged()
                rvClothesList.scrollToPosition(0)

                // These items are the same objects as the previous group's entries, so clearing
                // them here leaves no stale highlight when that group is opened again.
                clothesList.forEach { if (it.isSelected) it.isSelected = false }//累积取消选择的子选项
                clothesList.clear()
                // Restores the highlight on the item matching clothesKey, so returning to the
                // group of the chosen item shows it selected and scrolled into view. With
                // clothesKey "-1", no item matches unless an item's own key is "-1".
                clothesList.addAll(clotheGroup[position].value as ArrayList<ClothesBean.ValueData>)
                //遍历该组已有选择的服装项
                (0 until clothesList.size).forEach { index ->
                    if (clothesList[index].clothes_key == clothesKey) {
                        clothesList[index].isSelected = true
                        //定位
                        rvClothesList.scrollToPosition(index)
                    }
                }
                adapterClothesList.notifyDataSetChanged()//更新服装列表Adapter
            }
        })

        //服装子项点击事件
        adapterClothesList.setOnItemClickListener(object :
            OnItemClickListener<ClothesBean.ValueData> {
            override fun onItemClick(
                view: View,
                position: Int,
                item: ClothesBean.ValueData
            ) {
                // Tapping the already selected item does not send the callback again.
                if (item.isSelected) {
                    return
                }
                // Only the visible list needs clearing, because group switches already clear the
                // flags of the items being left.
                clothesList.forEach { it ->
                    if (it.isSelected) {
                        it.isSelected = false
                    }
                }
                item.isSelected = true
                clothesKey = item.clothes_key
                adapterClothesList.notifyDataSetChanged()

                // Turns off the no-clothes highlight, since an item is now chosen; status 1 below
                // marks an item pick.
                noClothes = false
                changeView()
                if (fragmentClotheCallBack != null) {
                    //选中衣服
                    fragmentClotheCallBack!!.selectClotheKey(clothesKey, 1)
                }
            }
        })
    }


    override fun initEvent() {
        //无服装
        llNoClothes.setOnClickListener(object : NoMultiClickListener() {
            override fun onNoMultiClick(v: View) {
                // clothesKey is reset before the callback, so the host receives "-1" with status
                // 0.
                noClothes = true
                clothesKey = "-1"
                changeView()

                if (fragmentClotheCallBack != null) {
                    //未选择衣服
                    fragmentClotheCallBack!!.selectClotheKey(clothesKey, 0)
                }
            }
        })
    }


    override fun initUI(view: View) {
        llNoClothes = view.findViewById(R.id.ll_no_clothes)
        tvClothes = view.findViewById(R.id.tv_clothes)

        rvClotheGroup = view.findViewById(R.id.rv_group)
        rvClothesList = view.findViewById(R.id.rv_clothes_list)

        initAdapter()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement FragmentClotheCallBack.
        fragmentClotheCallBack = context as FragmentClotheCallBack
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Arguments are read before super.onCreate. The !! throws if the fragment was created
        // without instance().
        clothesBean = arguments!!.getSerializable("clothesBean") as ClothesBean
        super.onCreate(savedInstanceState)
    }


    /**
     * Selects the group and item holding reSelectKey. For example, a key at index 3 of group 2
     * selects group 2, loads its items, flags index 3 and scrolls both lists to those positions.
     */
    fun refresh(reSelectKey: String) {
        if (reSelectKey == "-1") {
            clothesKey = "-1"
            noClothes = true
            changeView()
            return
        }
        // changeView here only unhighlights the no-clothes row, because the noClothes flag is now
        // false.
        noClothes = false
        changeView()

        clothesKey = reSelectKey

        //定位选择组别
        var selectGroupIndex = 0
        // If no item matches, both indices stay 0, so the first item of the first group gets
        // selected. Because the scan covers every group without stopping, the last match wins when
        // keys repeat.
        var selectClotheIndex = 0
        (0 until clotheGroup.size).forEachIndexed { groupIndex, _ ->
            (0 until clotheGroup[groupIndex].value!!.size).forEachIndexed { clothesIndex, _ ->
                if (clotheGroup[groupIndex].value!![clothesIndex].clothes_key == clothesKey) {
                    selectGroupIndex = groupIndex
                    selectClotheIndex = clothesIndex
                }
            }
        }

        // The same single-selection reset as in the group click handler, but the target comes from
        // the key scan rather than a tap.
        clotheGroup.forEach { it ->//未选中分组
            if (it.isSelected) {
                it.isSelected = false
            }
        }
        clotheGroup[selectGroupIndex].isSelected = true//选择该分组

        clothesList.forEach { it ->//未选中子项
            if (it.isSelected) {
                it.isSelected = false
            }
        }
        clothesList.clear()
        clothesList.addAll(clotheGroup[selectGroupIndex].value as ArrayList<ClothesBean.ValueData>)//载入所选分组的服装
        // selectClotheIndex comes from the same group's list, so it stays within clothesList after
        // the reload.
        clothesList[selectClotheIndex].isSelected = true//选择该服装

        adapterGroupName.notifyDataSetChanged()
        adapterClothesList.notifyDataSetChanged()

        rvClotheGroup.scrollToPosition(selectGroupIndex)
        rvClothesList.scrollToPosition(selectClotheIndex)
    }


    /**
     * Replaces any callback that onAttach took from the host.
     */
    fun setClickListener(fragmentClotheCallBack: FragmentClotheCallBack) {
        this.fragmentClotheCallBack = fragmentClotheCallBack
    }

    interface FragmentClotheCallBack {
        /**
         * The calls pass selectClotheStatus 1 for a picked item and 0 for no clothes.
         */
        fun selectClotheKey(selectClothesKey: String, selectClotheStatus: Int)
    }

    companion object {
        fun instance(clothesBean: ClothesBean): ManufactureClothesFragment {
            val fragment = ManufactureClothesFragment()
            val bundle = Bundle()
            // The key must match the one read in onCreate.
            bundle.putSerializable("clothesBean", clothesBean)
            fragment.arguments = bundle
            return fragment
        }
    }
}
