/*
 * Presenter for the environment-check screen. getIntentData reads fileName, spec and a results
 * array from the Intent, then shows the image, the per-score details and whether every score
 * passes. takeOrCheck uses that same check: when it passes, the saved photo is encoded and posted
 * with spec_id to uploadSpecPic and the returned result opens PreviewActivity; otherwise the
 * screen closes. getIntentData must run before takeOrCheck, and unSubscribe clears any pending
 * upload.
 */
package com.cymezo.IDPhotoVerify.main

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.cymezo.IDPhotoVerify.config.Config
import com.cymezo.IDPhotoVerify.http.HttpFactory
import com.cymezo.IDPhotoVerify.model.bean.Spec
import com.cymezo.IDPhotoVerify.tool.FileUtils
import com.cymezo.IDPhotoVerify.util.ToastUtil
import io.reactivex.disposables.CompositeDisposable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody

class EnvironmentVerifyPresenter(private val mView: EnvironmentVerifyContract.IView) : EnvironmentVerifyContract.Presenter {
    /**
     * Holds the upload subscription so unSubscribe can cancel it.
     */
    var mComposite = CompositeDisposable()
    private var activity: FragmentActivity = mView as FragmentActivity
    private var results: IntArray? = null
    private var fileName: String? = null
    private var spec: Spec? = null

    override fun getIntentData() {
        fileName = activity.intent.getStringExtra("fileName")
        // Non-null cast, so a missing spec extra throws here.
        spec = (activity.intent.getSerializableExtra("spec") as Spec)
        results = activity.intent.getIntArrayExtra("results")
        mView.showImage(fileName!!)
        mView.showDetailInfo(results!!)
        mView.showQualified(isQualify())

    }

    override fun subscribe() {

    }

    override fun unSubscribe() {
        mComposite.clear()

    }

    // Every environment score must stay below its limit
    private fun isQualify(): Boolean {
        // Reads indices 0 to 6, so results must hold at least seven values; e.g. [10,40,0,0,0,0,0]
        // fails because 40 >= 35, and a score equal to its limit also fails.
        results!!.apply {
            if (this[0] >= 30 || this[1] >= 35 || this[2] >= 20 || this[3] >= 20
                    || this[4] >= 60 || this[5] >= 40 || this[6] >= 60) {
                return false
            }
            return true
        }
    }

    override fun takeOrCheck() {
        // Recomputed from the stored results on each call.
        if (isQualify()) {
            uploadAvenger()
        } else {
            activity.finish()
        }

    }

    private fun uploadAvenger() {
        mView.showProgressDialog()
        // Builds the path as BASE_FOLDER_NAME/fileName, so the image must already be saved there
        // under the Intent's name.
        val uri = FileUtils.encodeFile("${Config.BASE_FOLDER_NAME}/$fileName")
        val params:Map<String,String?> = HashMap<String,String?>().apply {
            put("spec_id",spec!!.spec_id!!)
            put("file",uri!!)
        }
        val formatJson = JSON.toJSONString(params)
        val body = RequestBody.create(Config.JSONTYPE.toMediaType(), formatJson)
        mComposite.add(
                HttpFactory.uploadSpecPic(body,
                        io.reactivex.functions.Consumer {
                            mView.dismissProgressDialog()
                            // An empty response shows a toast and returns without navigating;
                            // unlike checkPhotoTask, no code or error field is checked.
                            if (it == null || "" == it.toString()) {
                                ToastUtil.showError("制作证件照失败")
                                return@Consumer
                            }
                            val intent = Intent(activity,PreviewActivity::class.java)
                            intent.putExtra("result",it!!.result)
                            intent.putExtra("spec",spec)
                            activity.startActivity(intent)
                        },
                        io.reactivex.functions.Consumer {
                            // Failed requests show the same toast after hiding the dialog.
                            mView.dismissProgressDialog()
                            ToastUtil.showError("制作证件照失败")
                        }))
    }
}
