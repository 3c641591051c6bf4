/*
 * Uploads a local photo and has the server check it against a photo spec, for a screen that is
 * both this presenter's view and a FragmentActivity. getUploadOSS asks for an upload key and URL,
 * upOriginalImage sends the file bytes there, and checkPhoto submits that key with the spec id,
 * storing the result in checkBean for the view. A failure at any step dismisses the dialog, shows
 * a toast and finishes the activity. getIntentData must run before checkPhoto, and a check must
 * succeed before checkOrTake or loadMore, because specInfo and checkBean are read with non-null
 * assertions.
 */
package com.cymezo.institute.view.activity

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.cymezo.institute.R
import com.cymezo.institute.http.HttpFactory
import com.cymezo.institute.model.bean.apiV2.CheckBean
import com.cymezo.institute.model.bean.apiV2.SpecInfoBean
import com.cymezo.institute.util.FileUtil
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.util.toRequestJson
import io.reactivex.disposables.CompositeDisposable
import okhttp3.RequestBody.Companion.toRequestBody

class DetectionResultPresenter(private val mView: DetectionResultContract.IView) :
        DetectionResultContract.Presenter {

    private var from: String = "myself"
    private var specInfo: SpecInfoBean? = null
    private var checkBean: CheckBean? = null
    private var imgUri: Uri? = null
    /**
     * The view must be a FragmentActivity, or this cast throws when the presenter is built.
     */
    private var mContext = mView as FragmentActivity
    /**
     * Holds every request so that unSubscribe can cancel them together.
     */
    private var mCompositeDisposable: CompositeDisposable = CompositeDisposable()

    private fun upOriginalImage(imageKey: String, imageUrl: String, filePath: String) {
        val img = FileUtil.readBytes(filePath)!!
        // 7 shl 20 is 7 × 1,048,576 = 7,340,032 bytes, so a larger file ends the screen before any
        // upload starts.
        if (img.size > (7 shl 20)) {
            ToastUtil.showErrorToast(mContext.getString(R.string.camera_activity_too_large_photo))
            mContext.finish()
            return
        }

        // A null media type sends the raw bytes with no content type set on the body.
        val requestBody = img.toRequestBody(null)

        mCompositeDisposable.add(
                HttpFactory.uploadImage(imageUrl, requestBody, {
                            // A 200 response and any other 2xx (isSuccessful) both go on to the
                            // check with the same key; only a non-2xx status aborts.
                            when(it.code()){
                                200 -> {
                                    ToastUtil.showToast("发送成功")
                                    checkPhoto(imageKey)
                                }
                                else -> {
                                    if (!it.isSuccessful){
                                    mView.dismissDialog()
                                    ToastUtil.showErrorToast("检测照片失败请稍后重试~")
                                    mContext.finish()
                                } else {
                                    ToastUtil.showToast("发送成功")
                                    checkPhoto(imageKey)
                                }
                                }
                            }
                            },{
                            mView.dismissDialog()
                            ToastUtil.showErrorToast("检测照片失败请稍后重试!!")
                            mContext.finish()
                        })
        )
    }

    private fun checkPhoto(imageKey: String) {
        val params = JsonObject()

        // A missing photo_params or spec_id turns into the text "null" here, because toString is
        // called on the nullable result.
        params.addProperty("spec_id", specInfo!!.photo_params?.spec_id.toString())
        params.addProperty("key", imageKey)

        mCompositeDisposable.add(
                HttpFactory
                        .checkImage(params.toRequestJson(), {
                            // Success is read from the code field in the response body, not from
                            // the HTTP status.
                            val isSuccess = it.code == 200
                            when {
                                isSuccess -> {
                                    checkBean = it
                                    mView.reloadView(checkBean!!.check)
                                    mView.showUI()
                                }
                                !isSuccess -> {
                                    mView.dismissDialog()
                                    ToastUtil.showErrorInfo(it.error.toString())
                                    mContext.finish()
                                }
                            }
                        }, {
                            mView.dismissDialog()
                            ToastUtil.showToast("检测失败~ 请稍后重试")
                            mContext.finish()
                        }))
    }

    override fun getUploadOSS(absolutePath: String) {
        imgUri = Uri.parse("file://" + absolutePath)
        mView.showDialog()

        mCompositeDisposable.add(
                HttpFactory
                        .getOssToken({
                            // As in checkPhoto, the body's code decides, and on 200 the returned
                            // key and URL start the upload.
                            val isSuccess = 200 == it.code
                            when {
                                isSuccess -> {
                                    upOriginalImage(it.key, it.url, absolutePath)
                                }
                                !isSuccess -> {
                                    mView.dismissDialog()
                                    ToastUtil.showErrorInfo("错误信息：" + it.error)
                                    mContext.finish()
                                }
                            }
                        }, {
                            mView.dismissDialog()
                            ToastUtil.showToast("请求服务器失败---")
                            mContext.finish()
                        })
        )
    }

    /**
     * Opens the album when the stored check passed, otherwise goes back to the camera with the
     * same spec.
     */
    override fun checkOrTake() {
        if (checkBean!!.check) {
            mView.album()
        } else {
            val intent = Intent(mContext, NewCameraActivity::class.java)
            intent.putExtra("fromWhere", "search")
            intent.putExtra("specInfo", specInfo)
            mContext.startActivity(intent)
        }

    }

    /**
     * Both extras are required: a missing spec or fromWhere throws, and fromWhere equal to
     * "SpecInfoBean" opens the album at once.
     */
    override fun getIntentData() {
        //获取意图传参
        specInfo = mContext.intent.getSerializableExtra("specInfo") as SpecInfoBean
        //获取fromWhere
        from = mContext.intent.getStringExtra("fromWhere")!!
        //直接打开相册
        if (from == "SpecInfoBean") {
            mView.album()
        }
    }

    override fun subscribe() {

    }

    override fun unSubscribe() {
        // Once disposed, the composite also disposes anything added later, so this presenter
        // cannot start new requests afterwards.
        mCompositeDisposable.dispose()
    }

    /**
     * 跳转至更多信息界面
     */
    override fun loadMore() {
        //跳转至更多信息界面
        val intent = Intent(mContext,DetectionInfoActivity::class.java)
        intent.putExtra("fromWhere","DetectionResult")
        intent.putExtra("specInfo",specInfo)
        // Stays null unless getUploadOSS was called earlier.
        intent.putExtra("imgUri",imgUri)
        intent.putExtra("checkBean",checkBean!!)
        mContext.startActivity(intent)
    }
}
