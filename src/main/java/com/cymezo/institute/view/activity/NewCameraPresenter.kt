/*
 * For each shot or album photo, decodes a downscaled bitmap on an io thread and runs the IdPhoto
 * single-face and environment checks. Back on the main thread it either warns, opens the
 * environment dialog or uploads the raw bytes. The upload asks the server for a url and key, sends
 * the bytes to that url and reports the key through uploadSuccess. Spec detail and spec groups
 * reuse the shared specDetail and specsGroup helpers. initIdPhoto must run before upload, and
 * every request goes into one CompositeDisposable that unSubscribe clears.
 */
package com.cymezo.institute.view.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.braviro.IdPhoto
import com.cymezo.institute.http.HttpFactory
import com.cymezo.institute.model.bean.apiV2.LinkBean
import com.cymezo.institute.util.BrowserHelper
import com.cymezo.institute.util.NetworkUtil
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.view.dialog.EnvironmentVerifyDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Camera presenter: spec detail and groups, the guide link, and for each shot (or album photo)
 * the local check (one face, shooting environment) before the photo is uploaded.
 */
class NewCameraPresenter(private val mView: NewCameraContract.IView) : NewCameraContract.Presenter {

    /**
     * The cast means only a NewCameraActivity can be the view. Any other IView throws
     * ClassCastException when the presenter is built.
     */
    private val mContext = mView as NewCameraActivity
    /**
     * Holds every check and request of this presenter, including the nested upload, so one clear
     * cancels all of them.
     */
    private val mCompositeDisposable = CompositeDisposable()
    /**
     * One detector serves every check. init runs in initIdPhoto and unInit in releaseIdPhoto.
     */
    private val idPhoto = IdPhoto()

    /** Result of the local check of one photo. */
    private class CheckResult(val singleFace: Boolean, val environment: IntArray)

    override fun initIdPhoto(context: Context) {
        idPhoto.init(context)
    }

    override fun releaseIdPhoto() {
        idPhoto.unInit()
    }

    override fun getSpecDetail(specId: Int) {
        // The empty fail lambda means a failed spec load only shows the error toast from
        // specDetail. No dialog is closed and no rollback happens.
        mCompositeDisposable.add(specDetail(specId, mView::saveSpecInfo) {})
    }

    override fun getSpecGroupDetail() {
        mCompositeDisposable.add(specsGroup(mView::saveSpecsGroupInfo, mView::dismissDialog))
    }

    /**
     * Checks the photo on a worker thread: it must show exactly one face and every environment
     * score must be within its limit; then the bytes are uploaded.
     */
    override fun upload(bytes: ByteArray) {
        // fromCallable runs check on an io thread. Any exception there reaches the error consumer
        // below.
        mCompositeDisposable.add(Observable.fromCallable { check(bytes) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                when {
                    // Tested first because the environment array is empty when no single face was
                    // found.
                    !result.singleFace -> {
                        mView.dismissDialog()
                        ToastUtil.showWarning("未检测到人脸，请保证照片中只有一张正脸")
                    }
                    // The scores are shown in the dialog instead of uploading the photo.
                    !EnvironmentVerifyDialog.isQualified(result.environment) -> {
                        mView.dismissDialog()
                        mView.showEnvironmentVerifyDialog(result.environment)
                    }
                    else -> uploadPhoto(bytes)
                }
            }, {
                // Reached when check throws, for example when the bytes do not decode to an image.
                mView.dismissDialog()
                ToastUtil.showError("照片读取失败，请重试")
            }))
    }

    private fun check(bytes: ByteArray): CheckResult {
        // First pass reads only the dimensions and allocates no pixels.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
        // The check needs no more than about 1600 px on the longer side.
        var sample = 1
        // Example: a 4000x3000 photo gives 4000/1, then 4000/2 = 2000, then 4000/4 = 1000 ≤ 1600,
        // so sample is 4 and the decode is about 1000x750. Unknown bounds (-1) leave sample at 1.
        while (maxOf(options.outWidth, options.outHeight) / sample > 1600) sample *= 2
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply {
            inSampleSize = sample
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }) ?: throw IllegalArgumentException("not an image")
        mView.closeTips()
        val singleFace = idPhoto.checkSingleFace(bitmap)
        // The environment scores are read only after a face was found.
        val environment = if (singleFace) idPhoto.environment else IntArray(0)
        // Freed right after the checks, since only the booleans and scores are kept.
        bitmap.recycle()
        return CheckResult(singleFace, environment)
    }

    // Asks where to upload, PUTs the bytes there, then reports the key.
    private fun uploadPhoto(bytes: ByteArray) {
        // The network check runs only after the local check passed, so an offline user still gets
        // the face and environment feedback first.
        if (!NetworkUtil.isConnected(mContext)) {
            mView.dismissDialog()
            ToastUtil.showWarning("未检测到网络")
            return
        }
        // The image request is nested in the token's success branch, so it runs only with a url
        // and key from a 200 response.
        mCompositeDisposable.add(HttpFactory.getOssToken(Consumer { oss ->
            if (oss.code != 200) {
                mView.dismissDialog()
                ToastUtil.showError("照片上传失败 ${oss.error ?: ""}")
                return@Consumer
            }
            mCompositeDisposable.add(HttpFactory.uploadImage(oss.url, bytes.toRequestBody(null), Consumer {
                if (it.isSuccessful) {
                    // The dialog is not dismissed on this path, unlike every failure path.
                    mView.uploadSuccess(oss.key)
                } else {
                    mView.dismissDialog()
                    ToastUtil.showError("照片上传失败，请稍后重试")
                }
            }, Consumer {
                mView.dismissDialog()
                ToastUtil.showError("照片上传失败，请稍后重试")
            }))
        }, Consumer {
            mView.dismissDialog()
            ToastUtil.showError("照片上传失败，请稍后重试")
        }))
    }

    /**
     * The guide url opens in the browser only when the response code is 200 and the url is
     * non-empty.
     */
    override fun raiders(type: String) {
        if (!NetworkUtil.isConnected(mContext)) {
            ToastUtil.showError("未检测到网络")
            return
        }
        mCompositeDisposable.add(HttpFactory.raiders(type, Consumer<LinkBean> {
            if (it.code == 200 && !it.url.isNullOrEmpty()) {
                BrowserHelper.openUrl(it.url, mContext)
            } else {
                ToastUtil.showError("获取拍照攻略失败 ${it.error ?: ""}")
            }
        }, Consumer {
            ToastUtil.showError("获取拍照攻略失败，请稍后重试")
        }))
    }

    override fun subscribe() {
    }

    override fun unSubscribe() {
        // clear disposes the pending work but leaves the container usable for later requests.
        mCompositeDisposable.clear()
    }
}
