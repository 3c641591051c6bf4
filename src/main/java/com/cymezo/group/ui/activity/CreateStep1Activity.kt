/*
 * Collects the first step of creating a community: a name, a member count, a deadline and a list
 * of custom info fields, all written into one RequestCreateCommunityBean as the user edits. Each
 * input updates its own flag and then calls buttonStateChange, which recolours the confirm button
 * and sets canNext. Name availability comes back from the view model's LiveData, so the name flag
 * changes only after a server reply arrives. Confirm copies the non-empty custom values into the
 * bean and opens step 2 for a result. A successful step 2 closes this screen with RESULT_OK as
 * well.
 */
package com.cymezo.group.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.gyf.immersionbar.ImmersionBar
import com.cymezo.group.network.bean.RequestCreateCommunityBean
import com.cymezo.group.network.bean.UserInfo
import com.cymezo.group.ui.uiModel.CommunityCreateStep01ViewModel
import com.cymezo.group.uiComponent.adapter.AdapterCustomMessage
import com.cymezo.institute.R
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.util.jumpForResult
import com.cymezo.institute.util.viewModels
import com.cymezo.institute.view.base.BaseActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CreateStep1Activity : BaseActivity() {
    /**
     * Source of the name check: verifyTheCommunityName both starts the request and exposes the
     * LiveData observed in initUI.
     */
    private val model: CommunityCreateStep01ViewModel by viewModels()


    /**
     * Hint texts for the starting custom fields; messageListAdapter turns each into the key of one
     * UserInfo, so the list opens with three rows.
     */
    private val hintList: MutableList<String> = mutableListOf<String>(
        "自定义信息1 如“姓名”",
        "自定义信息2 如“学号”",
        "自定义信息3 如“班级”"
    )

    /**
     * Custom info rows shared with the adapter by reference; edits, removals and additions change
     * this list and then notify the adapter.
     */
    private val infoList = ArrayList<UserInfo>()
    /**
     * Request bean filled one field at a time (organization_name, count, deadline, info_key) and
     * sent whole to step 2 as the "info" extra.
     */
    private var createCommunityInfo = RequestCreateCommunityBean()

    private var adapterCustomMessage: AdapterCustomMessage? = null

    private lateinit var timePicker: TimePickerView
    private val startDate = Calendar.getInstance()
    private val endDate = Calendar.getInstance()

    /**
     * True only while the member count field holds a value from 1 to 499.
     */
    private var communityNameCount = false
    private var communityNameAvailable = false
    private var hasDeadline = false
    private var canNext = false
    private var infoListHasData = false

    /**
     * Marks the info list as filled when at least one row has a non-empty value, for example ["",
     * "x", ""] gives true; an empty list gives false.
     */
    private fun detectInfoList() {
        var flag = false
        infoList.forEach {
            if (it.value != "") {
                flag = true
            }
        }
        infoListHasData = flag
    }

    /**
     * Confirm is allowed only when all four flags hold; any single failing check greys the button
     * and clears canNext.
     */
    private fun buttonStateChange() {
        if (communityNameCount && communityNameAvailable && infoListHasData && hasDeadline) {
            canNext = true
            findViewById<Button>(R.id.confirm_choice).apply {
                setBackgroundResource(R.drawable.theme_button)
                setTextColor(ContextCompat.getColor(this@CreateStep1Activity, R.color.white))
            }
        } else {
            findViewById<Button>(R.id.confirm_choice).apply {
                setBackgroundResource(R.drawable.button_gray_background)
                setTextColor(
                    ContextCompat.getColor(this@CreateStep1Activity, R.color.groupGrayButtonTextColor)
                )
            }
            canNext = false

        }
    }

    /**
     * A RESULT_OK from step 2 means creation finished, so this screen passes RESULT_OK on to its
     * own caller and closes; other results leave it open for editing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CREATE_CODE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        infoList.clear()
        super.onDestroy()
    }

    override fun getView() = R.layout.fragment_create_community_step_1

    override fun initUI() {

        ImmersionBar.with(this)//设置状态栏字体颜色
            .titleBar(toolbar)
            .statusBarDarkFont(true)
            .init()

        // The picker range runs from the same time tomorrow to the same time 60 days from now,
        // both taken when initUI runs.
        startDate.add(Calendar.DAY_OF_MONTH, 1)
        endDate.add(Calendar.DAY_OF_MONTH, 60)

        // Rejects a date fewer than 3,000,000 ms (50 minutes) after the moment of confirming;
        // otherwise the date is shown, stored in seconds (milliseconds / 1000) and counted as a
        // set deadline.
        timePicker = TimePickerBuilder(
            this@CreateStep1Activity
        ) { date, _ ->
            if (date.time - java.util.Date().time < 3000000) {
                ToastUtil.show("最晚截止时间需大于当前时间一小时以上。")
            } else {
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                findViewById<TextView>(R.id.deadline).text = sdf.format(date)
                createCommunityInfo.deadline = date.time / 1000
                hasDeadline = true
                buttonStateChange()
            }
        }
            .setType(booleanArrayOf(false, true, true, true, false, false))
            .setTitleText("截止时间")
            .setTitleSize(17)
            .setTitleColor(Color.BLACK)
            .setCancelText("取消")
            .setSubmitText("完成")
            .setCancelColor(ContextCompat.getColor(this, R.color.groupPrimaryColor))
            .setSubmitColor(ContextCompat.getColor(this, R.color.groupPrimaryColor))
            .setRangDate(startDate, endDate)
            .setItemVisibleCount(6)
            .setDate(Calendar.getInstance())
            .setLineSpacingMultiplier(3f)
            .isAlphaGradient(false)
            .build()

        // Must run before any listener reads infoList, since it fills the list from hintList and
        // attaches the adapter.
        messageListAdapter()
        findViewById<EditText>(R.id.edit_group_name).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // Names of up to 15 characters are stored and checked with the server. Longer
                    // text leaves the previous name and availability result in place; empty text
                    // counts as no name.
                    if (it.isEmpty()) {
                        communityNameAvailable = false
                        buttonStateChange()
                    }
                    // Length under 16 means at most 15 characters; for example 15 characters are
                    // sent for checking and 16 only show the toast.
                    val flag = (it.length < 16)
                    if (flag) {
                        if (it.toString() != "") {
                            createCommunityInfo.organization_name = it.toString()
                            model.verifyTheCommunityName(it.toString())
                        }
                    } else if (!flag) {
                        ToastUtil.show("团体名字最长15.")
                    }
                }
            }
        })
        findViewById<EditText>(R.id.edit_group_number).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

                // Blank text is skipped entirely, so clearing the field keeps the previous count
                // and flag.
                if (s?.isNotBlank() == true) {
                    val groupNumber = s.toString().toInt()
                    // Accepts 1 to 499 inclusive; for example 0 and 500 both take the error colour
                    // and clear the flag.
                    val flag = !(1 > groupNumber || 499 < groupNumber)
                    if (flag) {
                        findViewById<EditText>(R.id.edit_group_number).setTextColor(
                            ContextCompat.getColor(
                                this@CreateStep1Activity,
                                R.color.groupTextColor1
                            )
                        )
                        createCommunityInfo.count = groupNumber
                        communityNameCount = true
                    } else if (!flag) {
                        findViewById<EditText>(R.id.edit_group_number).setTextColor(
                            ContextCompat.getColor(
                                this@CreateStep1Activity,
                                R.color.groupAuxiliaryColor
                            )
                        )
                        ToastUtil.show("团体照人数最多499人")
                        communityNameCount = false
                    }
                    buttonStateChange()
                }
            }
        })
        // The keyboard is hidden first so it does not stay over the picker.
        findViewById<TextView>(R.id.deadline).setOnClickListener {
            hideSoftKeyPad()
            timePicker.show()
        }
        // Flags are recomputed here so the check uses the current rows even if no edit callback
        // ran since the last change.
        findViewById<Button>(R.id.confirm_choice).setOnClickListener {
            detectInfoList()
            buttonStateChange()
            // Only filled rows become info_key entries, in list order; for example values ["a",
            // "", "b"] give ["a", "b"].
            val infoKeys = ArrayList<String>()
            for (information in infoList) {
                if (information.value != "") {
                    infoKeys.add(information.value)
                }
            }
            createCommunityInfo.info_key = infoKeys
            // The bean goes to step 2 only when every check passed; the info_key update above
            // happens either way.
            if (this.canNext) {
                this@CreateStep1Activity.jumpForResult(
                    CreateStep2Activity::class.java,
                    REQUEST_CREATE_CODE
                ) { intent ->
                    intent.putExtra("info", createCommunityInfo)
                }
            } else {
                ToastUtil.show("请填写页面上的信息!")
            }
        }
        // A reply with code 200 marks the name usable; any other code shows the server's error
        // text and marks it unusable.
        model.verifyTheCommunityName.observe(this, Observer {
            communityNameAvailable = if (it.code == 200) {
                findViewById<EditText>(R.id.edit_group_name).setTextColor(
                    ContextCompat.getColor(
                        this@CreateStep1Activity,
                        R.color.groupTextColor1
                    )
                )
                true
            } else {
                findViewById<EditText>(R.id.edit_group_name).setTextColor(
                    ContextCompat.getColor(
                        this@CreateStep1Activity,
                        R.color.groupAuxiliaryColor
                    )
                )
                ToastUtil.show("团体名字不可用！:${it.error}")
                false
            }
            buttonStateChange()
        })
    }

    /**
     * Uses the deadline view's window token to close the soft keyboard for this window.
     */
    private fun hideSoftKeyPad() {
        val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(findViewById<TextView>(R.id.deadline).windowToken, 0)
    }

    /**
     * Builds the starting rows, attaches the adapter with its edit and remove callbacks, and wires
     * the add button.
     */
    private fun messageListAdapter() {
        for (i in hintList.indices) {
            val userInfo = UserInfo()
            userInfo.key = hintList[i]
            infoList.add(userInfo)
        }
        adapterCustomMessage =
            AdapterCustomMessage(this@CreateStep1Activity, infoList, true)
        adapterCustomMessage!!.setCustomMessageTextChangeListener(object :
            AdapterCustomMessage.CustomMessageTextChangeListener {
            // Row edits are stored by position and the readiness checks rerun on every change.
            override fun afterTextChanger(newValue: String, i: Int) {
                infoList[i].value = newValue
                detectInfoList()
                buttonStateChange()
            }

            // Removal is refused when only one row is left, so the list never becomes empty
            // through this path.
            override fun minusCurrentItem(i: Int) {
                if (infoList.size != 1) {
                    infoList.removeAt(i)
                    adapterCustomMessage!!.notifyDataSetChanged()
                    detectInfoList()
                    buttonStateChange()
                } else {
                    ToastUtil.show("自定义信息最少有一项！")
                }
            }
        })
        findViewById<RecyclerView>(R.id.custom_message_list).adapter = adapterCustomMessage
        // Allows at most five rows; taps beyond that do nothing and show no message.
        findViewById<TextView>(R.id.add_information).setOnClickListener {
            if (infoList.size < 5) {
                val i = infoList.size
                val userInfo = UserInfo()
                // The new key is numbered from the current size, so after removing down to two
                // rows the next key ends in 3.
                userInfo.key = "自定义信息 " + (i + 1)
                userInfo.value = ""
                infoList.add(userInfo)
                adapterCustomMessage!!.notifyDataSetChanged()
            }
        }
    }

    companion object {
        const val REQUEST_CREATE_CODE = 1323
    }
}
