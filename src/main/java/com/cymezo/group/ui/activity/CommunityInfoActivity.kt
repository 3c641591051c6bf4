/*
 * Shows one community's details and its submitted photos, loaded by the id passed in the intent.
 * initUI wires the views, registers the LiveData observers in handlingHttpData, then asks
 * CommunityInfoViewModel for the photo details. Each successful result refreshes the header
 * through initPageInfo and replaces two lists: photoListInfoAll holds the full copy and
 * photoListInfo holds the filtered copy the adapter shows. The settings, delete, download, save
 * and share actions open dialogs whose callbacks send requests through the same view model, and
 * the observers handle what comes back. Review decisions made in CommunityImageActivity return
 * through onActivityResult, become member updates, and end in a reload.
 */
package com.cymezo.group.ui.activity

import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.gyf.immersionbar.ImmersionBar
import com.cymezo.group.network.InjectorUtil
import com.cymezo.group.network.bean.CommunityPhotoDetailsBean
import com.cymezo.group.network.bean.RequestModifyCommunityInfoBean
import com.cymezo.group.network.bean.ResponseViewCommunityPhotoDetailsBean
import com.cymezo.group.ui.uiModel.CommunityInfoViewModel
import com.cymezo.group.uiComponent.adapter.AdapterCommunityPhoto
import com.cymezo.group.uiComponent.dialog.GroupMessageDialog
import com.cymezo.group.uiComponent.dialog.GroupSettingDialog
import com.cymezo.group.uiComponent.dialog.SaveCommunityDialog
import com.cymezo.group.uiComponent.dialog.ShareCodeDialog
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.BaseCode
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.view.adapter.baseAdapter.OnItemClickListener
import com.cymezo.institute.view.base.BaseActivity
import com.cymezo.institute.view.dialog.open
import java.util.Calendar

class CommunityInfoActivity : BaseActivity() {
    /**
     * Stays 0 when the intent has no "communityID"; initUI then finishes the screen.
     */
    private var communityID: Int = 0
    /**
     * Set to true only in the delete dialog's cancel callback, just before its request is sent,
     * and reset to false after every modifyCommunityInformation result, so a later deadline change
     * is not taken for a delete.
     */
    private var doDelete: Boolean = false
    /**
     * True when quota_used equals count in the last loaded details; the download button then skips
     * the download prompt and opens the save dialog directly.
     */
    private var progressCompleted: Boolean = false

    private var deleteDialog: GroupMessageDialog? = null
    private var downloadDialog: GroupMessageDialog? = null
    private var saveDialog: SaveCommunityDialog? = null
    private var groupSettingDialog: GroupSettingDialog? = null
    private var shareDialog: ShareCodeDialog? = null
    private var adapterCommunityPhoto: AdapterCommunityPhoto? = null
    /**
     * The adapter holds this exact list instance from initRv, so it is only changed in place with
     * clear and addAll; assigning a new list would leave the adapter showing the old one.
     */
    private var photoListInfo: MutableList<CommunityPhotoDetailsBean> = mutableListOf()
    /**
     * Unfiltered copy of the photos from the last successful load; filterData always rebuilds
     * photoListInfo from it.
     */
    private var photoListInfoAll: MutableList<CommunityPhotoDetailsBean> = mutableListOf()
    /**
     * Filled by initPageInfo on each successful load and read when the save and share dialogs are
     * opened.
     */
    private var ownerCode: String = ""
    private var shareCode: String = ""
    /**
     * Both are taken when the activity is created; endDate is moved 60 days forward only when
     * timePicker is first built.
     */
    private val startDate: Calendar = Calendar.getInstance()
    private val endDate: Calendar = Calendar.getInstance()


    override fun getView(): Int = R.layout.activity_community_info

    /**
     * Created on first access with the factory from InjectorUtil, which happens when
     * handlingHttpData registers observers in initUI.
     */
    private val model: CommunityInfoViewModel by lazy {
        ViewModelProvider(this, InjectorUtil.getCommunityInfoVMFactory())
            .get(CommunityInfoViewModel::class.java)
    }

    /**
     * 0：全部，1：未审核，2：已审核
     */
    private fun filterData(status: Int) {
        // Hides the filter popup, then rebuilds photoListInfo from photoListInfoAll and relabels
        // the filter button. Status 1 keeps photos with state 1, and status 2 keeps those with
        // state 2 or 3. Any other status leaves the list as it is but still notifies the adapter.
        // For example, states [1, 2, 3, 1] give two photos for status 1 and two for status 2. The
        // empty-view toggling in handlingHttpData is not repeated here.
        val group: ConstraintLayout = findViewById(
            R.id.more_window
        )
        group.visibility = View.GONE

        when (status) {
            0 -> {
                // 全部
                photoListInfo.clear()
                photoListInfo.addAll(photoListInfoAll)
                val button: Button = findViewById(R.id.filter)
                button.text = "全部"
            }

            1 -> {
                // 未审核
                photoListInfo.clear()
                val temp = photoListInfoAll.filter { it.state == 1 }
                photoListInfo.addAll(temp)
                val button: Button = findViewById(R.id.filter)
                button.text = "未审核"
            }

            2 -> {
                // 已审核
                photoListInfo.clear()
                val temp = photoListInfoAll.filter { it.state == 3 || it.state == 2 }
                photoListInfo.addAll(temp)
                val button: Button = findViewById(R.id.filter)
                button.text = "已审核"
            }
        }

        // adapterCommunityPhoto is set in initRv, which initUI runs before any filter click
        // listener is installed.
        adapterCommunityPhoto!!.notifyDataSetChanged()
    }

    private fun handlingHttpData() {
        // Registers the four observers, all bound to this activity's lifecycle; the details
        // observer also handles every later reload from pull-to-refresh and member updates.
        model.communityPhotoDetails.observe(this, Observer { it ->
            val layout: SwipeRefreshLayout = findViewById(
                R.id.re_fresh_photo
            )
            // The refresh spinner stops on both success and failure.
            layout.isRefreshing = false

            if (it.code == 200) {
                // initPageInfo runs first and dereferences the result fields with !!, so a 200
                // response without a result or those fields throws before the lists change.
                initPageInfo(it)
                // Each successful load resets the filter to all photos and fills both lists from
                // the same photos array.
                photoListInfo.clear()
                photoListInfo.addAll(it.result?.photos!!)
                val filterButton: Button = findViewById(R.id.filter)
                filterButton.text = "全部"

                photoListInfoAll.clear()
                photoListInfoAll.addAll(it.result?.photos!!)

                adapterCommunityPhoto!!.notifyDataSetChanged()
            } else {
                ToastUtil.toast.error("获取团体详情异常：${it.error}")
            }

            // This check runs after failures too: a failed load leaves the previous list, and its
            // empty or non-empty view state is applied again.
            if (photoListInfo.isEmpty()) {
                val view1: ImageView = findViewById(R.id.photo_empty)
                view1.visibility = View.VISIBLE
                val view2: RecyclerView = findViewById(R.id.rv_spec)
                view2.visibility = View.GONE

                val button: Button = findViewById(R.id.button_down)
                button.visibility = View.GONE
            } else {
                val view1: ImageView = findViewById(R.id.photo_empty)
                view1.visibility = View.GONE
                val view2: RecyclerView = findViewById(R.id.rv_spec)
                view2.visibility = View.VISIBLE

                val button: Button = findViewById(R.id.button_down)
                button.visibility = View.VISIBLE
            }
        })

        model.modifyCommunityInformation.observe(this, Observer { it ->
            if (it.code == 200) {
                // doDelete is set when the delete dialog sends its request, so only that path
                // finishes the screen. Any other community change only shows a toast.
                if (doDelete) {
                    finish()
                    ToastUtil.toast.success("删除成功!")
                } else {
                    ToastUtil.toast.success("修改成功!")
                }
            } else {
                ToastUtil.toast.error("修改失败！:${it.error}")
            }
            doDelete = false
        })

        model.modifyMemberInformation.observe(this, Observer { it ->
            if (it.code == 200) {
                // A successful member update reloads the details, so the changed photo state
                // reaches both lists and the filter goes back to all photos.
                model.getCommunityPhotoDetails(communityID)
                ToastUtil.toast.success("修改成功!")
            } else {
                ToastUtil.toast.error("修改失败！:${it.error}")
            }
        })

        model.sentCommunityPictureToMailbox.observe(this, Observer { it ->
            if (it.code == 200) {
                ToastUtil.toast.success("发送成功!")
            } else {
                ToastUtil.toast.error("发送失败！:${it.error}")
            }
        })
    }

    /**
     * Copies the owner and share codes, the name and the quota into the header. The seek bar's max
     * is count and its progress is quota_used, shown as text such as 3/10. progressCompleted is
     * true only when the two are equal, for example 10/10.
     */
    private fun initPageInfo(communityDetailsBean: ResponseViewCommunityPhotoDetailsBean) {
        ownerCode = communityDetailsBean.result?.owner_code!!
        shareCode = communityDetailsBean.result?.share_code!!

        val groupName: TextView = findViewById(R.id.group_name)
        groupName.text = communityDetailsBean.result!!.organization_name

        val surplusNumber: SeekBar = findViewById(R.id.group_progress)
        surplusNumber.max = communityDetailsBean.result?.count!!
        surplusNumber.progress = communityDetailsBean.result?.quota_used!!

        val shootingProgressNumber: TextView = findViewById(R.id.shooting_progress_number)
        shootingProgressNumber.text = String.format(
            "%d/%d",
            communityDetailsBean.result?.quota_used!!,
            communityDetailsBean.result?.count!!
        )

        progressCompleted =
            communityDetailsBean.result?.quota_used!! == communityDetailsBean.result!!.count
    }

    private fun initRv() {
        // The adapter is given photoListInfo itself, and every later change reaches it through
        // notifyDataSetChanged.
        adapterCommunityPhoto = AdapterCommunityPhoto(this, photoListInfo)
        adapterCommunityPhoto!!.setOnItemClickListener(object :
            OnItemClickListener<CommunityPhotoDetailsBean> {
            override fun onItemClick(
                view: View,
                i: Int,
                item: CommunityPhotoDetailsBean
            ) {
                // The tapped row's group_iv_detail view becomes the shared element under the name
                // "image_share". Request code 2468 is the one onActivityResult checks.
                val options = ActivityOptions.makeSceneTransitionAnimation(
                    this@CommunityInfoActivity,
                    view.findViewById(R.id.group_iv_detail),
                    "image_share"
                )
                val intent = Intent(this@CommunityInfoActivity, CommunityImageActivity::class.java)
                intent.putExtra("data", item)
                startActivityForResult(intent, 2468, options.toBundle())
            }
        })
        val rv: RecyclerView = findViewById(R.id.rv_spec)
        rv.adapter = adapterCommunityPhoto
    }

    /**
     * Built once, on the first settings-dialog deadline action. Shifting endDate here makes the
     * selectable range run from activity creation to 60 days after it.
     */
    private val timePicker by lazy {
        endDate.add(Calendar.DATE, 60)

        // The boolean array turns the picker's columns on or off in the order year, month, day,
        // hour, minute, second, so only month, day and hour are shown.
        val pvTime =
            TimePickerBuilder(
                this,
                { date, v ->
                    val beaninfo = RequestModifyCommunityInfoBean()
                    // The picked Date is in milliseconds and is sent in seconds; for example,
                    // 90_000 ms becomes 90.
                    beaninfo.deadline = date.time / 1000
                    // doDelete is still false on this path, so the result observer shows the plain
                    // success toast.
                    model.modifyCommunityInformation(communityID, beaninfo)
                }
            )
                .setType(booleanArrayOf(false, true, true, true, false, false))
                .setTitleText("日期")
                .setTitleSize(17)
                .setTitleColor(Color.BLACK)
                .setCancelText("取消")
                .setSubmitText("完成")
                .setCancelColor(ContextCompat.getColor(this, R.color.groupPrimaryColor))
                .setSubmitColor(ContextCompat.getColor(this, R.color.groupPrimaryColor))
                .setRangDate(startDate, endDate)
                .setItemVisibleCount(6)
                .setDate(Calendar.getInstance())
                .setLineSpacingMultiplier(3F)
                .isAlphaGradient(false).build()
        pvTime
    }

    private fun popWindow() {
        // The popup is toggled by the filter button, and filterData always hides it again after a
        // choice.
        val popWindow: ConstraintLayout = findViewById(
            R.id.more_window
        )
        if (popWindow.visibility == View.GONE) {
            popWindow.visibility = View.VISIBLE
        } else {
            popWindow.visibility = View.GONE
        }
    }

    private fun showDeleteDialog() {
        // The deletion request is sent from the dialog's cancel callback, while commit does
        // nothing.
        deleteDialog = GroupMessageDialog(this, 2)
        deleteDialog!!.setClickListener(object : GroupMessageDialog.MessageDialogListener {
            override fun cancel() {
                // The flag must be set before the request goes out so that it is already true when
                // the result observer runs.
                doDelete = true
                val beaninfo = RequestModifyCommunityInfoBean()
                beaninfo.state = 2
                model.modifyCommunityInformation(communityID, beaninfo)
            }

            override fun commit() {

            }
        })
        deleteDialog!!.open()
    }

    private fun showDownloadDialog() {
        // Commit moves on to the save dialog, and cancel does nothing.
        downloadDialog = GroupMessageDialog(this, 3)
        downloadDialog!!.setClickListener(object : GroupMessageDialog.MessageDialogListener {
            override fun commit() {
                showSaveDialog()
            }

            override fun cancel() {

            }
        })
        downloadDialog!!.open()
    }

    private fun showSaveDialog() {
        // The dialog is built with the ownerCode from the last load, and the address entered is
        // sent with this communityID.
        saveDialog = SaveCommunityDialog(this, ownerCode)
        saveDialog!!.setClickListener(object : SaveCommunityDialog.SaveCommunityDialogListener {
            override fun sendEmail(mail: String) {
                model.sentCommunityPictureToMailbox(communityID, mail)
            }
        })
        saveDialog!!.open()
    }

    private fun showSettingDialog() {
        // A new dialog is built on each tap, with two actions: picking a deadline through
        // timePicker or going to the delete confirmation.
        groupSettingDialog = GroupSettingDialog(this)
        groupSettingDialog!!.setClickListener(object :
            GroupSettingDialog.GroupSettingDialogListener {
            override fun modifyDeadline() {
                timePicker.show()
            }

            // doDelete is set when the delete dialog sends the state-2 request, so the result
            // observer can tell it apart from a deadline change.
            override fun deleteTeam() {
                showDeleteDialog()
            }
        })
        groupSettingDialog!!.open()
    }

    private fun showShareDialog() {
        // Uses the shareCode from the last successful load.
        shareDialog = ShareCodeDialog(this, shareCode)
        shareDialog!!.open()
    }

    override fun initUI() {
        ImmersionBar.with(this).titleBar(toolbar).statusBarDarkFont(true).init()
        val surplusNumber: SeekBar = findViewById(R.id.group_progress)
        // The seek bar only displays the quota, so user input is disabled.
        surplusNumber.isEnabled = false

        val layout: SwipeRefreshLayout = findViewById(
            R.id.re_fresh_photo
        )
        layout.setColorSchemeResources(R.color.colorAccent)

        // finish() only schedules closing, so the rest of initUI still runs, including the details
        // request for id 0.
        communityID = intent.getIntExtra("communityID", 0)
        if (communityID == 0) {
            finish()
            ToastUtil.toast.warning("当前团体不存在！")
        }

        // initRv must come before handlingHttpData and the first request, because the observers
        // and filters dereference adapterCommunityPhoto with !!.
        initRv()
        handlingHttpData()

        findViewById<SwipeRefreshLayout>(R.id.re_fresh_photo).setOnRefreshListener {
            model.getCommunityPhotoDetails(communityID)
        }
        findViewById<ImageView>(R.id.more_setting).setOnClickListener {
            showSettingDialog()
        }
        findViewById<Button>(R.id.filter).setOnClickListener {
            popWindow()
        }
        findViewById<Button>(R.id.button_share).setOnClickListener {
            showShareDialog()
        }
        findViewById<Button>(R.id.button_down).setOnClickListener {
            // Chooses by the quota state from the last load.
            if (progressCompleted) {
                showSaveDialog()
            } else {
                showDownloadDialog()
            }
        }
        // 全部
        findViewById<TextView>(R.id.all_photo).setOnClickListener {
            filterData(0)
        }
        // 未审核
        findViewById<TextView>(R.id.un_reviewed_photo).setOnClickListener {
            filterData(1)
        }
        // 已审核
        findViewById<TextView>(R.id.audited_photo).setOnClickListener {
            filterData(2)
        }

        // First load; its result arrives in the communityPhotoDetails observer.
        model.getCommunityPhotoDetails(communityID)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only when both the request code and the result code are 2468 and data is present;
        // bundle!! throws if that data has no extras.
        if (requestCode == 2468 && resultCode == 2468 && data != null) {
            val bundle = data.extras
            val returnPhotos: Boolean = bundle!!.getBoolean("returnPhotos", false)
            val reviewPassed: Boolean = bundle.getBoolean("reviewPassed", false)
            val memberId: Int = bundle.getInt("memberId", 0)
            // returnPhotos sends member state 3 and reviewPassed sends state 2. If both are true,
            // both requests go out in that order, each followed by its own reload; a missing
            // memberId is sent as 0.
            if (returnPhotos) {
                model.modifyMemberInformation(memberId, 3)
            }
            if (reviewPassed) {
                model.modifyMemberInformation(memberId, 2)
            }
        }
    }

    override fun onPause() {
        // The share dialog is dismissed whenever the screen leaves the foreground.
        if (null != shareDialog) {
            shareDialog?.dismiss()
        }
        super.onPause()
    }

    /**
     *   发送结果：成功或失败时弹出提示
     */
    class SendResultObserver<T> : Observer< BaseCode> {

        /**
         * Code 200 shows the mailbox success toast; any other code shows the error text from the
         * response.
         */
        override fun onChanged(code: BaseCode) {
            val sendCodeResult = code.code == 200
            if (sendCodeResult){
                ToastUtil.showSuccess("已打包发送到邮箱！")
            }else{
                ToastUtil.showError("发送失败！:${code.error}")
            }
        }
    }
}
