/*
 * Collects the first step of creating a community: a name, a member count, a deadline and up to
 * five custom information fields, then hands them to the hosting context. Each input handler
 * updates createCommunityInfo and one of four boolean flags, then calls buttonStateChange. That
 * method derives canNext from all four flags and restyles the confirm button. The name is checked
 * asynchronously through CommunityCreateStep01ViewModel, whose observed result sets
 * communityNameAvailable. The host must implement CreateCommunityStep01FragmentClickListener to
 * receive the back action and the filled bean.
 */
package com.cymezo.group.ui.fragment

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.cymezo.group.network.bean.RequestCreateCommunityBean
import com.cymezo.group.network.bean.UserInfo
import com.cymezo.group.ui.uiModel.CommunityCreateStep01ViewModel
import com.cymezo.group.uiComponent.adapter.AdapterCustomMessage
import com.cymezo.institute.R
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.view.base.BaseFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CreateCommunityStep01Fragment : BaseFragment() {


    companion object {
        /**
         * Lazily builds one fragment under a lock, so every access returns the same object; its
         * fields persist between uses until clearDetail resets them.
         */
        val instance: CreateCommunityStep01Fragment by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            CreateCommunityStep01Fragment()
        }
    }

    /**
     * Bounds for the deadline picker. initUI sets them to now and to now plus 60 days.
     */
    private val startDate = Calendar.getInstance()
    private val endDate = Calendar.getInstance()
    /**
     * Default keys for the three rows the custom-information list starts with, used both at setup
     * and by clearDetail.
     */
    private val hintList = listOf("自定义信息1 如“姓名”", "自定义信息2 如“学号”", "自定义信息3 如“班级”")
    private var model: CommunityCreateStep01ViewModel? = null

    /**
     * Set by the picker callback. Together with communityNameAvailable, communityNameCount and
     * infoListHasData it is one of the four conditions buttonStateChange requires.
     */
    private var hasDeadline = false

    /**
     * Request body, filled in field by field as the user edits; clearDetail replaces it with a
     * fresh bean.
     */
    private var createCommunityInfo = RequestCreateCommunityBean()

    private var communityNameAvailable = false
    /**
     * True only while edit_group_number holds a whole number from 1 to 499.
     */
    private var communityNameCount = false
    private var infoListHasData = false
    /**
     * Written only by buttonStateChange and read by the confirm click handler.
     */
    private var canNext = false
    private var createCommunityStep01FragmentClickListener: CreateCommunityStep01FragmentClickListener? =
        null
    /**
     * Backing list shared by reference with AdapterCustomMessage, so changes here must be followed
     * by notifyDataSetChanged for the rows to update.
     */
    private val infoList = mutableListOf<UserInfo>()
    private var timePicker: TimePickerView? = null
    private var adapterCustomMessage: AdapterCustomMessage? = null

    override fun getViewId(): Int {
        return R.layout.fragment_create_community_step_1
    }

    /**
     * All four flags are required. For example, a verified name, count 20 and one filled field
     * with no deadline picked leaves canNext false and the button gray. Every call restyles the
     * button, so its look always matches canNext after a call.
     */
    private fun buttonStateChange() {
        if (communityNameCount && communityNameAvailable && infoListHasData && hasDeadline) {
            canNext = true
            requireView().findViewById<Button>(R.id.confirm_choice).setBackgroundResource(R.drawable.theme_button)
            requireView().findViewById<Button>(R.id.confirm_choice).setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.white
                )
            )
        } else {
            requireView().findViewById<Button>(R.id.confirm_choice).setBackgroundResource(R.drawable.button_gray_background)
            requireView().findViewById<Button>(R.id.confirm_choice).setTextColor(
                ContextCompat.getColor(
                    requireContext(), R.color.groupGrayButtonTextColor
                )
            )
            canNext = false
        }
    }

    /**
     * Only an exact empty string counts as empty, so a single space counts as data. Values "",
     * "x", "" give true; an all-empty list gives false.
     */
    private fun detectInfoList() {
        var infoHasValue = false
        infoList.forEach {
            if (it.value != "") {
                infoHasValue = true
            }
        }
        infoListHasData = infoHasValue
    }

    override fun initUI(view: View) {
        // The ViewModel is scoped to this fragment. Later handlers use model!!, so this assignment
        // must run before any watcher or observer fires.
        model = ViewModelProvider(this).get(CommunityCreateStep01ViewModel::class.java)
        startDate.timeInMillis = System.currentTimeMillis()
        endDate.timeInMillis = startDate.timeInMillis
        endDate.add(Calendar.DATE, 60)
        timePicker =
            TimePickerBuilder(context,
                (OnTimeSelectListener { date: Date, _: View ->
                    val formatter = SimpleDateFormat("yyyy-MM-dd-HH", Locale.CHINA)
                    // Shows the picked time down to the hour. The stored value is integer-divided,
                    // so 90,500 ms becomes 90 seconds.
                    requireView().findViewById<TextView>(R.id.deadline).text = String.format("%s", formatter.format(date))
                    // deadline is sent in seconds
                    createCommunityInfo.deadline = date.time / 1000
                    // Once a date is picked, the flag stays true until clearDetail; picking again
                    // only overwrites the value.
                    hasDeadline = true
                    buttonStateChange()
                })).a(
                booleanArrayOf(false, true, true, true, false, false)
            ).c("日期").o(Gravity.CENTER).n(-0x1000000).a("取消")
                .b("完成")
                .c(ContextCompat.getColor(requireContext(), R.color.groupPrimaryColor))
                .j(ContextCompat.getColor(requireContext(), R.color.groupPrimaryColor))
                .a(startDate, endDate)
                .g(6).a(Calendar.getInstance()).a(3f).f(false).a()
        // Fills infoList with the three default rows and attaches the adapter before the handlers
        // below can read the list.
        messageListAdapter()
        // Toolbar clicks go to the host's step01Back; nothing happens if no listener is set.
        requireView().findViewById<Toolbar>(R.id.toolbar).setOnClickListener {
            if (createCommunityStep01FragmentClickListener != null) {
                createCommunityStep01FragmentClickListener!!.step01Back()
            }
        }
        requireView().findViewById<EditText>(R.id.edit_group_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i1: Int,
                i2: Int,
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
                if (editable != null) {
                    // Any edit clears communityNameAvailable until a verify result arrives. A
                    // length below 16 allows at most 15 characters. Longer or empty text is
                    // neither stored nor verified, so organization_name keeps its previous value.
                    communityNameAvailable = false
                    buttonStateChange()
                    if (editable.length < 16) {
                        if (editable.toString() != "") {
                            createCommunityInfo.organization_name = editable.toString()
                            // Each accepted edit sends a new check. The result arrives through the
                            // observer registered at the end of initUI.
                            model!!.verifyTheCommunityName(editable.toString())
                        }
                    } else {
                        ToastUtil.show("团体名字最长15.")
                    }
                }
            }
        })

        requireView().findViewById<EditText>(R.id.edit_group_number).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                }

                override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                }

                override fun afterTextChanged(editable: Editable?) {
                    if (editable != null) {
                        // Blank text, such as after clearDetail, leaves the flag, text color and
                        // button untouched.
                        if (!editable.isBlank()) {
                            val int = Integer.parseInt(editable.toString())
                            // "12" is stored as count 12 and sets the flag. "500" or "0" switches
                            // to the auxiliary color, shows the toast and clears the flag, leaving
                            // the previous count in the bean.
                            if (1 <= int && 499 >= int) {
                                requireView().findViewById<EditText>(R.id.edit_group_number).setTextColor(
                                    ContextCompat.getColor(
                                        requireContext(), R.color.groupTextColor1
                                    )
                                )
                                createCommunityInfo.count = int
                                communityNameCount = true
                            } else {
                                requireView().findViewById<EditText>(R.id.edit_group_number).setTextColor(
                                    ContextCompat.getColor(
                                        requireContext(), R.color.groupAuxiliaryColor
                                    )
                                )
                                ToastUtil.show("团体照人数最多499")
                                communityNameCount = false
                            }
                            buttonStateChange()
                        }
                    }
                }
            })

        requireView().findViewById<TextView>(R.id.deadline).setOnClickListener {
            // Hides the soft keyboard before the picker is called.
            hideSoftKeyPad()
            timePicker!!.l()
        }

        requireView().findViewById<Button>(R.id.confirm_choice).setOnClickListener {
            // Flags are recomputed from the rows as they are at click time before canNext is read.
            detectInfoList()
            buttonStateChange()

            // info_key receives the typed values, not the hint keys, in row order with empty rows
            // dropped. Values "A", "", "C" produce a two-item list.
            val userInfoList = mutableListOf<String>()
            infoList.forEach {
                if (it.value != "") {
                    userInfoList.add(it.value)
                }
            }
            createCommunityInfo.info_key = userInfoList
            // Only a complete form reaches the host, which gets the same bean object this fragment
            // keeps editing.
            if (canNext) {
                if (createCommunityStep01FragmentClickListener != null) {
                    createCommunityStep01FragmentClickListener!!.step01Info(createCommunityInfo)
                }
            } else if (!canNext)
                ToastUtil.show("请填写页面上的信息!")
        }

        // Observed with the fragment as owner. Code 200 marks the name usable and restores the
        // normal color; any other code shows the error and marks it unusable. Each result reruns
        // buttonStateChange.
        model!!.verifyTheCommunityName.observe(this, Observer {
            communityNameAvailable = when (it.code) {
                200 -> {
                    requireView().findViewById<EditText>(R.id.edit_group_name).setTextColor(
                        ContextCompat.getColor(
                            requireContext(), R.color.groupTextColor1
                        )
                    )
                    true
                }
                else -> {
                    requireView().findViewById<EditText>(R.id.edit_group_name).setTextColor(
                        ContextCompat.getColor(
                            requireContext(), R.color.groupAuxiliaryColor
                        )
                    )
                    ToastUtil.show("团体名字不可用！:" + it.error)
                    false
                }
            }
            buttonStateChange()
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The hosting context must implement CreateCommunityStep01FragmentClickListener, or this
        // cast throws ClassCastException at attach.
        createCommunityStep01FragmentClickListener = context as CreateCommunityStep01FragmentClickListener
    }

    override fun onDestroy() {
        // Empties the shared list; messageListAdapter re-adds the default rows on the next initUI.
        infoList.clear()
        super.onDestroy()
    }

    private fun messageListAdapter() {
        // Adds one row per hint, with the hint as its key.
        for (i in 0 until hintList.size) {
            val userInfo = UserInfo()
            userInfo.key = hintList[i]
            infoList.add(
                userInfo
            )
        }
        adapterCustomMessage = AdapterCustomMessage(requireContext(), infoList, true)
        adapterCustomMessage!!.setCustomMessageTextChangeListener(object : AdapterCustomMessage.CustomMessageTextChangeListener {
            override fun afterTextChanger(text: String, i: Int) {
                // The adapter reports i as the row's position in infoList, which it shares.
                infoList[i].value = text
                detectInfoList()
                buttonStateChange()
            }

            override fun minusCurrentItem(i: Int) {
                // At least one row always remains; removing the last one shows a toast instead.
                if (infoList.size != 1) {
                    infoList.removeAt(i)
                    adapterCustomMessage!!.notifyDataSetChanged()
                    detectInfoList()
                    buttonStateChange()
                } else ToastUtil.show("自定义信息最少有一项！")
            }
        })
        requireView().findViewById<RecyclerView>(R.id.custom_message_list).adapter = adapterCustomMessage
        requireView().findViewById<TextView>(R.id.add_information).setOnClickListener {
            // Caps the list at five rows, and further clicks do nothing. The new key is numbered
            // from the current size, so with three rows it ends in 4. buttonStateChange is not
            // rerun, because adding an empty row cannot change infoListHasData.
            if (infoList.size < 5) {
                val user = UserInfo()
                user.key = "自定义信息 " + (infoList.size + 1)
                user.value = ""
                infoList.add(user)
                adapterCustomMessage!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Resets the form to its initial state so the shared instance can be reused.
     */
    fun clearDetail() {
        communityNameAvailable = false
        communityNameCount = false
        infoListHasData = false
        hasDeadline = false
        canNext = false
        // The flags are cleared first. The watchers set no flag for empty text, so setting empty
        // text here does not set them again.
        requireView().findViewById<EditText>(R.id.edit_group_name).setText("")
        requireView().findViewById<EditText>(R.id.edit_group_number).setText("")
        // Rebuilds the default rows in place, so the adapter, which holds this same list, shows
        // them after the notify.
        infoList.clear()
        for (i in 0 until hintList.size) {
            val userInfo = UserInfo()
            userInfo.key = hintList[i]
            infoList.add(
                userInfo
            )
        }
        adapterCustomMessage?.notifyDataSetChanged()
        requireView().findViewById<TextView>(R.id.deadline).text = ""
        // The fresh bean drops the previous name, count, deadline and info_key.
        createCommunityInfo = RequestCreateCommunityBean()
        // Every flag is false at this point, so this call grays the button.
        buttonStateChange()
    }

    /**
     * Implemented by the hosting context. step01Back is called on a toolbar click, and step01Info
     * receives the filled bean on a valid confirm.
     */
    interface CreateCommunityStep01FragmentClickListener {
        fun step01Back()
        fun step01Info(createCommunityInfo: RequestCreateCommunityBean)
    }

    /**
     * Takes the window token from the deadline view, which shares a window with the text fields
     * being edited.
     */
    private fun hideSoftKeyPad() {
        val manager = requireContext().getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        manager.hideSoftInputFromWindow(
            requireView().findViewById<TextView>(R.id.deadline).windowToken,
            0
        )
    }


}
