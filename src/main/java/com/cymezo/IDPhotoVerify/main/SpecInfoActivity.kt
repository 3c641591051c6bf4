/*
 * Shows the details of one ID-photo spec and lets the user pick an image to check against it,
 * acting as the view for SpecInfoPresenter. initUI makes the progress dialog non-cancelable and
 * sizes the list. initEvent creates the presenter, loads specs, binds the list, fetches spec info
 * and sends both clicks to the presenter. The presenter then fills the screen through the override
 * callbacks. An OK result for cameraRequestCode has its image path resolved, and the file goes to
 * the presenter unless it exceeds 3145728 bytes.
 */
package com.cymezo.IDPhotoVerify.main

import android.app.Activity
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.R.id as ViewIds
import com.cymezo.IDPhotoVerify.base.BaseActivity
import com.cymezo.IDPhotoVerify.http.cameraRequestCode
import com.cymezo.IDPhotoVerify.model.viewmodel.SpecColor
import com.cymezo.IDPhotoVerify.tool.FileUtils
import com.cymezo.IDPhotoVerify.tool.ListViewHelper
import com.cymezo.IDPhotoVerify.util.LogUtil
import com.cymezo.IDPhotoVerify.view.LittleCircleView
import android.content.Intent
import java.io.File
import java.util.Locale

class SpecInfoActivity : BaseActivity(), SpecInfoContract.IView {

    override fun showProgress() {
        showBaseProgress()
    }

    override fun hideProgress() {
        dismissBaseProgress()
    }

    /**
     * Re-measures the list after the presenter changes its rows, the same sizing initUI does once
     * at start.
     */
    override fun refreshViewHeight() {
        val listView = findViewById<View>(ViewIds.spec_info_list_view) as ListView
        ListViewHelper.adjustHeight(listView)
    }

    /**
     * A null bound drops that side: max null prints only the lower limit, min null only the upper,
     * and with both present min 10 and max 50 print "10～50KB".
     */
    override fun hideOrShowFile(max: Int?, min: Int?) {
        if (max == null && min == null) {
            //就隐藏
            val fileLenTvTitle = findViewById<View>(ViewIds.spec_info_file_len_tv_title) as TextView
            fileLenTvTitle.visibility = View.GONE
            val fileLenTv = findViewById<View>(ViewIds.spec_info_file_len_tv) as TextView
            fileLenTv.visibility = View.GONE
        }

        if (max == null) {
            //下限为min
            val fileLenTv = findViewById<View>(ViewIds.spec_info_file_len_tv) as TextView
            fileLenTv.text = String.format(Locale.getDefault(), "不小于%dKB", min)
        } else if (min == null) {
            //上限为max
            val fileLenTv = findViewById<View>(ViewIds.spec_info_file_len_tv) as TextView
            fileLenTv.text = String.format(Locale.getDefault(), "不大于%dKB", max)
        }
        //看来是都有了，那就填写就好
        else {
            val fileLenTv = findViewById<View>(ViewIds.spec_info_file_len_tv) as TextView
            fileLenTv.text = String.format(Locale.getDefault(), "%d～%dKB", min, max)
        }
    }

    /**
     * specList and isShow are asserted with !!, so passing null for either throws
     * NullPointerException before the later rows are filled.
     */
    override fun showNormalSpecInfo(
        specName: String?, specList: MutableList<SpecColor>?, specPx: String?,
        specMm: String, specPaper: String?, specPip: String?, specFormat: String?,
        isShow: Boolean?, checkOrTake: Int, count: Int
    ) {
        val titleTv = findViewById<View>(ViewIds.spec_info_title) as TextView
        titleTv.text = specName
        val circleView = findViewById<View>(ViewIds.spec_info_circle) as LittleCircleView
        circleView.setLists(specList!!)
        val pxTv = findViewById<View>(ViewIds.spec_info_px_tv) as TextView
        pxTv.text = specPx
        val paperTv = findViewById<View>(ViewIds.spec_info_paper_tv) as TextView
        // The paper name is appended in parentheses only when present, e.g. specMm "a" and
        // specPaper "b" give "a(b)"; otherwise specMm shows alone.
        if (specPaper.isNullOrEmpty()) {
            paperTv.text = specMm
        } else {
            paperTv.text = specMm + "(" + specPaper + ")"
        }
        when {
            //为空，全部隐藏
            specPip.isNullOrEmpty() -> {
                val resTvTitle = findViewById<View>(ViewIds.spec_info_res_tv_title) as TextView
                resTvTitle.visibility = View.GONE
                val resTv = findViewById<View>(ViewIds.spec_info_res_tv) as TextView
                resTv.visibility = View.GONE
            }
            else -> {
                //输出在UI上
                val resTv = findViewById<View>(ViewIds.spec_info_res_tv) as TextView
                resTv.text = specPip
            }
        }
        when {
            // Same rule as the resolution row: an empty or null format hides both the title and
            // the value instead of showing a blank row.
            specFormat.isNullOrEmpty() -> {
                val formatTvTitle = findViewById<View>(ViewIds.spec_info_format_tv_title) as TextView
                formatTvTitle.visibility = View.GONE
                val formatTv = findViewById<View>(ViewIds.spec_info_format_tv) as TextView
                formatTv.visibility = View.GONE
            }
            else -> {
                val formatTv = findViewById<View>(ViewIds.spec_info_format_tv) as TextView
                formatTv.text = specFormat
            }
        }

        LogUtil.e("count: $count")
        // While collapsed, the label counts the items beyond the first five, e.g. count 8 gives
        // "查看其余3项".
        if (isShow!!) {
            //目前显示，就要提示文字
            val showHideButton = findViewById<View>(ViewIds.spec_info_show_hide_button) as TextView
            showHideButton.text = "收起选项"
        } else {
            //目前隐藏，提示文字，显示知道其余的项
            val showHideButton = findViewById<View>(ViewIds.spec_info_show_hide_button) as TextView
            showHideButton.text = "查看其余" + (count - 5) + "项"
        }
        //根据输入的不同，设置文字
        if (checkOrTake == 0) {
            val button = findViewById<View>(ViewIds.spec_info_button) as Button
            button.text = "选择照片去检测"
        } else {
            val button = findViewById<View>(ViewIds.spec_info_button) as Button
            button.text = "去拍证件照"
        }

    }

    /**
     * Assigned only in initEvent, so onActivityResult, onStop and the click listeners depend on
     * initEvent having run, or this lateinit access throws.
     */
    private lateinit var specInfoPresenter: SpecInfoPresenter

    override fun setPresenter(presenter: SpecInfoPresenter) {

    }


    override fun getView(): Int {
        return R.layout.activity_spec_info
    }

    override fun initUI() {
        //pB设置不可取消
        setBaseProgressDialogCancelable(false)
        val listView = findViewById<View>(ViewIds.spec_info_list_view) as ListView
        ListViewHelper.adjustHeight(listView)
    }

    override fun initEvent() {
        // The presenter must exist before the list is bound and the listeners are set, since every
        // later step calls into it.
        specInfoPresenter = SpecInfoPresenter(this)
        specInfoPresenter.loadSpecs()
        val listView = findViewById<View>(ViewIds.spec_info_list_view) as ListView
        specInfoPresenter.bindListView(listView)
        specInfoPresenter.fetchSpecInfo()

        val toggleSpecListTextView = findViewById<View>(ViewIds.spec_info_show_hide_button) as TextView
        toggleSpecListTextView.setOnClickListener { v -> specInfoPresenter.toggleSpecList(v as TextView) }
        val chooseOrTakePhotoButton = findViewById<View>(ViewIds.spec_info_button) as Button
        chooseOrTakePhotoButton.setOnClickListener { specInfoPresenter.chooseOrTakePhoto() }


    }

    /**
     * 若返回的是OK，将选中的图片交给presenter处理
     * 若返回的是取消，对不起，什么都不用
     *
     * @param requestCode 请求返回的值
     * @param resultCode  返回的状态
     * @param data        返回的intent
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with a non-null Intent and the camera request code goes on; cancels
        // and other codes are ignored without a message.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return
            }
            if (requestCode == cameraRequestCode) {
                var originalUri: Uri? = data.data        //获得图片的uri
                //原uri
                if (originalUri == null) {
                    LogUtil.showToast("异常错误")
                    return
                }
                //图片路径
                val picPath = FileUtils.getPath(originalUri, this)
                if (TextUtils.isEmpty(picPath)) {
                    LogUtil.showToast(this.getString(R.string.not_find_picture_path))
                } else {
                    val originalFile = File(picPath)
                    // File.length() is in bytes and yields 0 for a missing file, so the check
                    // compares bytes against the 3 MiB limit.
                    val picSizeKB = originalFile.length()
                    //若大小超过3M(3*1024*1024字节=3145728)
                    if (picSizeKB > 3145728) {
                        Toast.makeText(this, "图片文件过大，无法进行正常检测，请换其他相片", Toast.LENGTH_SHORT).show()
                    } else {
                        // The presenter gets both the absolute path and the bare file name of the
                        // picked image.
                        specInfoPresenter.onImageSelected(originalFile.absolutePath, originalFile.name)
                    }
                }


            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Released on every stop, not only on destroy.
        specInfoPresenter.release()
    }

}
