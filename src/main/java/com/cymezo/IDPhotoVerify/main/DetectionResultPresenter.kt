/*
 * Presenter for the detection-result screen. getIntentData reads the result, spec and uri from the
 * launching Intent and shows that result; later calls dereference result and spec, so it must run
 * first. checkPhotoTask re-checks a new photo by posting spec_id and the encoded file as JSON to
 * checkSpecification, then replaces the stored result and uri on success. loadMore and checkOrTake
 * hand this state on to other screens, and unSubscribe drops pending requests held in composite.
 */
package com.cymezo.IDPhotoVerify.main

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.cymezo.IDPhotoVerify.config.Config
import com.cymezo.IDPhotoVerify.http.HttpFactory
import com.cymezo.IDPhotoVerify.http.detectionRequestCode
import com.cymezo.IDPhotoVerify.model.bean.CheckResultBean
import com.cymezo.IDPhotoVerify.model.bean.Spec
import com.cymezo.IDPhotoVerify.tool.FileUtils
import com.cymezo.IDPhotoVerify.util.LogUtil
import com.cymezo.IDPhotoVerify.util.ToastUtil
import io.reactivex.disposables.CompositeDisposable
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody

class DetectionResultPresenter(private val mView: DetectionResultContract.IView)
    : DetectionResultContract.Presenter {

    /**
     * Replaced after each successful re-check, so loadMore and checkOrTake act on the latest
     * result.
     */
    private var result: CheckResultBean? = null
    private var spec:Spec? = null
    private var uri:Uri? = null
    private var composite = CompositeDisposable()
    /**
     * The view must be a FragmentActivity, or construction throws ClassCastException.
     */
    private var activity:FragmentActivity = mView as FragmentActivity

    override fun getIntentData() {
        result = activity.intent.getSerializableExtra("result") as CheckResultBean?
        spec = activity.intent.getSerializableExtra("spec") as Spec?
        uri = activity.intent.getParcelableExtra<Uri>("uri")
        // Requires the "result" extra; a missing one throws here.
        mView.reloadView(result!!.check_result)
        mView.showShareDialog()
    }

    override fun checkPhotoTask(absolutePath: String) {
        // TextUtils.isEmpty treats null and "" alike, so either case shows a toast and sends no
        // request.
        var file = FileUtils.encodeFile(absolutePath)
        if(TextUtils.isEmpty(file)){
            ToastUtil.show("图片上传失败，请稍后再试")
        }else{
            (mView as DetectionResultActivity).showBaseProgress()
            val params = JSON.toJSONString(mapOf<String,String>("spec_id" to spec!!.spec_id!!,
                    "file" to file!!
            ))
            LogUtil.debug("request size: ${params.length}")
            val body:RequestBody = RequestBody.create(Config.JSONTYPE.toMediaType(), params)
            composite.add(HttpFactory.checkSpecification(body,io.reactivex.functions.Consumer {
                (mView as DetectionResultActivity).dismissBaseProgress()
                // Success needs a non-null response with non-empty toString and code "200"; even
                // then a non-null error field is shown instead of updating the result.
                if(it != null && "" != it.toString() && it.code.equals("200")){
                    if(it.error != null){
                        ToastUtil.showError(it.error)
                    }else{
                        result = it
                        // Rebuilt from the checked path so loadMore forwards the photo that
                        // produced the current result.
                        uri = Uri.parse("file://$absolutePath")
                        mView.reloadView(it!!.check_result)
                    }
                }else{
                    ToastUtil.showError("检测失败，请重试")
                }
            },
            io.reactivex.functions.Consumer {
                (mView as DetectionResultActivity).dismissBaseProgress()
                ToastUtil.showError("网络连接失败")
            }))
        }
    }

    override fun loadMore() {
        val intent = Intent(activity,DetectionInfoActivity::class.java)
        intent.putExtra("result",result!!.result)
        intent.putExtra("uri",uri)
        intent.putExtra("spec",spec)
        activity!!.startActivity(intent)
    }

    override fun checkOrTake() {
        // A check_result of 0 opens the camera with the spec; any other value opens the gallery
        // picker, whose choice returns to the activity under detectionRequestCode.
        if( result!!.check_result== 0){
            val intent = Intent(activity,CameraActivity::class.java)
            intent.putExtra("spec",spec)
            activity!!.startActivity(intent)
        }else{
            val intent = Intent(Intent.ACTION_PICK)
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*")
            activity!!.startActivityForResult(intent,detectionRequestCode)
        }
    }

    override fun subscribe() {

    }

    override fun unSubscribe() {
        // clear disposes pending requests but leaves the composite usable for later ones.
        composite.clear()
    }
}
