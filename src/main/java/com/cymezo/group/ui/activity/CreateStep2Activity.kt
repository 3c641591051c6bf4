/*
 * Runs the second step of creating a group: the user picks a photo spec from search results or
 * defines a custom one, then the request is submitted. initUI copies the group bean passed in the
 * intent, registers observers on the view model, builds the result list with a default query and
 * requests background colors. Either spec dialog fills the shared customParams and marks the
 * confirm button usable through canNext. Submitting copies customParams into the group bean and
 * calls model.createCommunity. A successful reply returns RESULT_OK and closes the screen.
 */
package com.cymezo.group.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import androidx.activity.viewModels
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import com.gyf.immersionbar.ImmersionBar
import com.cymezo.group.network.bean.CustomParamsSpec
import com.cymezo.group.network.bean.RequestCreateCommunityBean
import com.cymezo.group.ui.uiModel.CommunityCreateStep02ViewModel
import com.cymezo.group.uiComponent.adapter.AdapterSearchSpec
import com.cymezo.group.uiComponent.dialog.CustomCommunitySpecDialog
import com.cymezo.group.uiComponent.dialog.GroupMessageDialog
import com.cymezo.group.uiComponent.dialog.SpecSelectDialog
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.SpecColorBean
import com.cymezo.institute.model.bean.apiV2.SpecInfoBean
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.view.base.BaseActivity
import com.cymezo.institute.view.dialog.open
import kotlinx.android.synthetic.main.fragment_create_community_step_2.*

class CreateStep2Activity : BaseActivity() {
    // Its searchSpecs, backColorBean and createCommunity results are observed in handlingHttpData,
    // and each request method here only triggers one of them.
    private val model: CommunityCreateStep02ViewModel by viewModels()
    // Created in initRv; later handlers use it with !!, so they rely on initRv having run.
    private var adapterSearchSpec: AdapterSearchSpec? = null

    // Written only through buttonStateChange: true after a preset or custom spec is confirmed,
    // false after a new search or clearDetail.
    private var canNext = false
    private var nextDialog: GroupMessageDialog? = null // 下载流程控制弹窗
    private var customSpecDialog: CustomCommunitySpecDialog? = null // 定制规格弹窗

    // Assigned in initUI only when the intent carries a valid bean; otherwise the activity
    // finishes without setting it.
    private lateinit var createCommunityInfo: RequestCreateCommunityBean

    // The same list instance is handed to the adapter, so results are cleared and refilled in
    // place; assigning a new list would leave the adapter showing the old one.
    private var searchInfoList: MutableList<SpecInfoBean> = mutableListOf()
    // Replaced by whichever dialog was confirmed last and attached to
    // createCommunityInfo.custom_params when the request is sent.
    private var customParams = CustomParamsSpec()

    private var backColorList: MutableList<SpecColorBean> = mutableListOf()
    // Set when the custom button is pressed before colors have loaded, so the color observer can
    // open the custom dialog once they arrive.
    private var loadingBackColor = false
    // Kept so an open selection dialog can be dismissed before a new one is shown.
    private var specSelectDialog: SpecSelectDialog? = null

    override fun getView(): Int {
        return R.layout.fragment_create_community_step_2
    }

    override fun initUI() {
        ImmersionBar.with(this).titleBar(toolbar).statusBarDarkFont(true).init()

        // With as?, a missing extra and an extra of another type both give null and take the
        // warning path.
        val info = intent.getSerializableExtra("info") as? RequestCreateCommunityBean
        if (info == null) {
            ToastUtil.showWarning("APP数据异常，请退出重试")
            finish()
        } else {
            // 使用副本，避免修改传入的数据
            createCommunityInfo = info.clone() as RequestCreateCommunityBean

            // Observers are registered before initRv and getBackColor start the first requests.
            handlingHttpData()
            // 初始化搜索出来的规格展示列表
            initRv()

            // The query field inside the SearchView is looked up by the appcompat id so its text
            // size can be set, in sp.
            val searchEdit = sv_search.findViewById<AutoCompleteTextView>(androidx.appcompat.R.id.search_src_text)
            searchEdit.textSize = 15F

            // 获取背景色号列表
            model.getBackColor()
        }
    }

    /**
     * 各个网络请求状态 UI 控制
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun handlingHttpData() {
        // 返回尺寸搜索信息
        model.searchSpecs.observe(this, {
            // A 200 reply with an empty list counts as a failure and shows the error layout
            // instead of the list.
            val success = it.code == 200 && it.result!!.isNotEmpty()
            if (success) {
                ll_error.visibility = View.GONE
                rv_spec.visibility = View.VISIBLE

                searchInfoList.clear()
                // Old results are dropped together with their check marks, so a previous preset
                // selection no longer shows.
                searchInfoList.addAll(it.result!!)
                adapterSearchSpec!!.notifyDataSetChanged()
            } else if (!success) {
                rv_spec.visibility = View.GONE
                ll_error.visibility = View.VISIBLE
            }
        })

        // 返回所有顺色库背景色号
        model.backColorBean.observe(this) {
            val success = it.code == 200
            if (success) {
                backColorList.clear()
                backColorList.addAll(it.colors!!)
                // Only a deferred request from the custom button opens the dialog; the load
                // started in initUI just fills the list.
                if (loadingBackColor) {
                    loadingBackColor = false
                    showCustomSpecDialog()
                }
            } else if (!success) {
                // Failures are only logged; loadingBackColor stays set, so a later successful load
                // still opens the dialog.
                val nowError = "error: " + it.error
                ToastUtil.logError(nowError)
            }
        }

        // 创建团体
        model.createCommunity.observe(this) {
            val success = it.code == 200
            if (success) {
                ToastUtil.showSuccess("团体创建成功")
                // Reports success to the launching screen before this one closes.
                setResult(RESULT_OK)
                finish()
            } else if (!success) {
                ToastUtil.showWarning("创建团体失败！: " + it.error)
            }
        }
    }

    private fun hideSoftKeyPad() {
        val imm =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(sv_search.windowToken, 0)
    }

    private fun initRv() {
        rv_spec.visibility = View.VISIBLE
        adapterSearchSpec = AdapterSearchSpec(this, searchInfoList)
        // Tapping a row only opens the selection dialog; the row is marked checked once that
        // dialog is confirmed.
        adapterSearchSpec!!.setAdapterSearchSpecCheckListener(object :
            AdapterSearchSpec.AdapterSearchSpecCheckListener {
            override fun selectedSpec(position: Int) {
                showSpecSelectDialog(position)
            }
        })
        rv_spec.adapter = adapterSearchSpec
        // Loads results for a preset keyword so the list is not empty when the screen opens.
        model.getSearchSpecs("一寸")
    }

    override fun initEvent() {
        sv_search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                val key = query!!
                searchSpec(key)
                // Returning false leaves the SearchView's default submit handling in place after
                // the search starts.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }
        })

        confirm_choice.setOnClickListener {
            // The confirm button stays visible while disabled; canNext decides between showing the
            // submit dialog and warning.
            when (canNext) {
                true -> showDownloadDialog()
                false -> ToastUtil.showWarning("请选择规格!")
            }
        }

        // 自定义规格
        custom_specifications.setOnClickListener {
            // 背景色号已经获取，直接展示弹窗
            if (backColorList.isNotEmpty()) {
                showCustomSpecDialog()
            } else {
                // The flag is set after the request; the observer clears it and opens the dialog
                // once colors arrive.
                model.getBackColor()
                loadingBackColor = true
            }
        }

        super.initEvent()
    }

    // Keeps the canNext flag and the button's colors in step, so the button always looks the way
    // it behaves.
    private fun buttonStateChange(canNext: Boolean) {
        this.canNext = canNext
        when (canNext) {
            true -> {
                confirm_choice.setBackgroundResource(R.drawable.theme_button)
                confirm_choice.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            false -> {
                confirm_choice.setBackgroundResource(R.drawable.button_gray_background)
                confirm_choice.setTextColor(ContextCompat.getColor(this, R.color.groupGrayButtonTextColor))
            }
        }
    }

    private fun searchSpec(specName: String) {
        if (specName.isEmpty()) {
            ToastUtil.showWarning("请先输入关键词")
        } else {
            // Two pointers move inward past characters at or below ' ', as String.trim does; for "
            // a " start stops at 2 and end at 2, giving "a".
            var start = 0
            var end = specName.length - 1
            var flag = true

            // 去掉首尾空白字符后判断内容是否为空
            while (start <= end) {
                val index = if (flag) start else end
                val next = specName[index].toInt() <= ' '.toInt()
                if (flag) {
                    if (!next) {
                        flag = false
                    } else {
                        // For an all-blank input like "   " start runs past end, so the range
                        // below is empty.
                        start++
                    }
                } else {
                    if (!next) {
                        break
                    }
                    end--
                }
            }

            // Only this emptiness check uses the trimmed range; the original text is what gets
            // searched.
            if (specName.subSequence(start, end + 1).toString().isEmpty()) {
                ToastUtil.showWarning("请输入有效内容")
            } else {
                // 收起键盘，清除焦点
                hideSoftKeyPad()
                sv_search.clearFocus()
                // 按键状态改变为灰色
                buttonStateChange(false)

                model.getSearchSpecs(specName)
            }
        }
    }

    /**
     * 展示手动定制弹窗
     */
    private fun showCustomSpecDialog() {
        // A new dialog is built each time with the current color list.
        customSpecDialog = CustomCommunitySpecDialog(
            this,
            backColorList
        )
        customSpecDialog!!.setCustomCommunitySpecDialogClickListener(object :
            CustomCommunitySpecDialog.CustomCommunitySpecDialogClickListener {
            override fun customSpec(newParams: CustomParamsSpec) {
                // A fresh object so that fields not set here (mm_size, ratios, place_params) do
                // not carry over from an earlier preset choice.
                customParams = CustomParamsSpec()
                customParams.apply {
                    spec_name = newParams.spec_name
                    file_size = newParams.file_size
                    custom_size = newParams.custom_size
                    dpi = newParams.dpi
                    photo_format = "jpg"
                    background_color = newParams.background_color
                }

                // Preset check marks are cleared so the list does not show a preset while custom
                // parameters are the ones that will be submitted.
                searchInfoList.forEach {
                    if (it.isCheck) {
                        it.isCheck = false
                    }
                }
                adapterSearchSpec!!.notifyDataSetChanged()
                buttonStateChange(true)
                hideSoftKeyPad()
                sv_search.clearFocus()

                // Unlike a preset, confirming a custom spec opens the submit dialog right away,
                // without the confirm button.
                showDownloadDialog()
            }
        })
        customSpecDialog.open()
    }

    /**
     * 展示对应规格选择弹窗
     */
    private fun showSpecSelectDialog(position: Int) {
        // Only one selection dialog is kept open at a time.
        specSelectDialog?.dismiss()
        specSelectDialog = SpecSelectDialog(this, searchInfoList[position])

        specSelectDialog!!.setSpecSelectDialogClickListener(object :
            SpecSelectDialog.SpecSelectDialogClickListener {
            override fun confirmChoice(bgColorPosition: Int) {
                searchInfoList.forEach {
                    if (it.isCheck) {
                        it.isCheck = false
                    }
                }
                // Single selection: every other item is unchecked first, then this one is checked.
                searchInfoList[position].isCheck = true
                customParams = CustomParamsSpec()
                customParams.apply {
                    spec_name = searchInfoList[position].photo_params!!.spec_name
                    file_size = searchInfoList[position].photo_params!!.file_size!!
                    val mmS: MutableList<Int> = mutableListOf()
                    // Millimetre and pixel sizes are converted element by element with toInt.
                    searchInfoList[position].photo_params!!.mm_size!!.forEach { mmS.add(it.toInt()) }
                    mm_size = mmS
                    // Preset specs always use 300 dpi; custom specs take the dpi from their
                    // dialog.
                    dpi = 300
                    photo_format = searchInfoList[position].photo_params!!.format
                    val cusS: MutableList<Int> = mutableListOf()
                    searchInfoList[position].photo_params!!.px_size.forEach { cusS.add(it.toInt()) }
                    custom_size = cusS
                    val backS: MutableList<SpecColorBean> = mutableListOf()
                    // bgColorPosition indexes this spec's own color list; choosing 1 from [white,
                    // blue, red] keeps only [blue] as a one-element list.
                    backS.add(searchInfoList[position].photo_params!!.background_color!![bgColorPosition])
                    background_color = backS
                    ratios = searchInfoList[position].photo_params!!.ratios!!
                    place_params = searchInfoList[position].photo_params!!.place_params!!
                }

                // Redraws the list so the new check mark shows.
                adapterSearchSpec!!.notifyDataSetChanged()
                buttonStateChange(true)
                hideSoftKeyPad()
                sv_search.clearFocus()
            }
        })
        specSelectDialog.open()
    }

    private fun showDownloadDialog() {
        // The 1 passed here is used as it stands.
        nextDialog = GroupMessageDialog(this, 1)

        nextDialog!!.setClickListener(object : GroupMessageDialog.MessageDialogListener {
            override fun commit() {
            }

            // The group bean is filled and the create request sent from cancel(); commit() has an
            // empty body.
            override fun cancel() {
                createCommunityInfo.apply {
                    this.custom_params = customParams
                }
                model.createCommunity(createCommunityInfo)
            }
        })
        nextDialog.open()
    }

    // Resets customParams, disables the confirm button and unchecks every item, without notifying
    // the adapter.
    fun clearDetail() {
        customParams = CustomParamsSpec()
        buttonStateChange(false)
        searchInfoList.forEach {
            if (it.isCheck) {
                it.isCheck = false
            }
        }
    }
}
