/*
 * Runs the ID-photo capture flow: a camera shot is decoded, rotated and scaled off the main
 * thread, saved to a file, checked for exactly one face, then checked against environment
 * thresholds, and finally base64-encoded and uploaded. Each step starts the next one from the
 * main-thread callback of the step before it. Every subscription goes into one
 * CompositeDisposable, so unSubscribe or releaseFaceModule can stop the chain. The saved file name
 * is kept in a shared field and is deleted when a later check rejects the shot. initFaceModule
 * must run first, because every detection step uses the face module and its handle.
 */
package com.cymezo.IDPhotoVerify.main

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import android.provider.MediaStore
import android.text.Html
import android.util.Base64
import android.view.View
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.braviro.FaceModule
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.camera.CameraView
import com.cymezo.IDPhotoVerify.camera.TakePictureListener
import com.cymezo.IDPhotoVerify.config.Config as Config2
import com.cymezo.IDPhotoVerify.http.HttpFactory
import com.cymezo.IDPhotoVerify.http.cacheExecutor
import com.cymezo.IDPhotoVerify.http.galleryRequestCode
import com.cymezo.IDPhotoVerify.http.schedule2
import com.cymezo.IDPhotoVerify.model.bean.Spec
import com.cymezo.IDPhotoVerify.model.bean.UploadResultBean
import com.cymezo.IDPhotoVerify.util.ToastUtil
import com.cymezo.IDPhotoVerify.tool.FileUtils
import com.cymezo.IDPhotoVerify.view.CustomToast
import com.cymezo.idPhotoVerify.main.EnvironmentVerifyActivity
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import java.io.File
import java.io.IOException
import java.util.HashMap

/**
 * Registers itself with the view on construction, so the view can call back into this presenter
 * from the start.
 */
class CameraPresenter(private val view: CameraContract.IView) : CameraContract.Presenter {

    private lateinit var faceModule: FaceModule
    /**
     * Name of the last saved capture. It is set in detector's onNext and read by the face and
     * environment checks, so those checks must not run before a save.
     */
    internal lateinit var fileName: String
    /**
     * Handle returned by LQ_Init and passed to every later face-module call; detector treats 0 as
     * not initialised and refuses to work.
     */
    private var detectorHandle: Long = 0
    /**
     * Set by initFaceModule; its spec_id goes into the upload and the whole object goes to both
     * follow-up activities.
     */
    private var spec: Spec? = null

    /**
     * Once this composite is disposed, RxJava disposes anything added later at once, so captures
     * after releaseFaceModule or disposeComposite are cancelled immediately. unSubscribe uses
     * clear instead, which keeps the composite usable.
     */
    private var compositeDisposable = CompositeDisposable()

    init {
        view.setPresenter(this)
    }

    /**
     * 释放相关资源
     */

    override fun releaseFaceModule() {
        // Pending work is stopped first so no callback reaches the view or the face module after
        // teardown; the detector handle is freed last.
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
        view.onDestroyView()
        faceModule.LQ_Uninit(detectorHandle)
    }

    override fun  disposeComposite(){
        compositeDisposable.dispose()
    }


    override fun initFaceModule(context: Context, spec: Spec) {
        faceModule = FaceModule()
        detectorHandle = faceModule.LQ_Init(context)
        this.spec = spec
    }

    override fun takePic(takePicView: View, cameraView: CameraView?, context: Context) {
        view.startCapture()
        // Clicks stay off until one of the camera callbacks runs, so a second tap cannot start
        // another capture meanwhile.
        takePicView.isClickable = false
        takePicView.isEnabled = false

        cameraView!!.takePicture(object : TakePictureListener {
            override fun takePictureSuccess(data: ByteArray, camera: Camera) {
                // Type 0 equals CAMERA_FACING_BACK, so dealBitmap applies the view's rotation to
                // this shot.
                detector(data, 0, context)
                takePicView.isEnabled = true
                takePicView.isClickable = true
            }

            override fun takePictureFailed() {
                view.hideLoading()
                view.showMessage("相机还未准备好，可能是你的操作过于频繁")
                takePicView.isEnabled = true
                takePicView.isClickable = true
            }
        })
    }


    /**
     * 拍摄成功后处理并保存图片，再检测人脸
     */

    override fun detector(data: ByteArray?, type: Int, context: Context) {
        // Needs both a handle from initFaceModule and picture data; otherwise only a message is
        // shown.
        if (detectorHandle != 0L && data != null) {
            // If decoding returns null, just rejects it inside flatMap and the stream ends in
            // onError. Decoding and dealBitmap run on cacheExecutor, and results come back on the
            // main thread.
            Observable.just(data).flatMap { Observable.just(BitmapFactory.decodeByteArray(data, 0, data.size)) }
                .map { bitmap -> dealBitmap(bitmap, type) }
                .subscribeOn(Schedulers.from(cacheExecutor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Bitmap> {
                    override fun onSubscribe(d: Disposable) {
                        compositeDisposable.add(d)
                        view.showLoading("正在通过本地环境检测...")
                    }

                    override fun onNext(bitmap: Bitmap) {
                        // The bitmap is saved before the face check, so the file already exists
                        // for the environment check and the upload; captureCheck recycles the
                        // in-memory bitmap afterwards.
                        fileName = FileUtils.saveBitmap(context, bitmap)
                        captureCheck(bitmap, context)
                    }

                    override fun onError(e: Throwable) {
                        ToastUtil.showError("制作图片失败")
                    }

                    override fun onComplete() {
                    }
                })
        } else {
            view.showMessage("异常错误，请稍后再试")
        }
    }


    /**
     * 检查环境
     */

    private fun checkEnvironment(context: Context) {

        // Emits a single result array and never completes, so only onNext or onError follows.
        val observable: Observable<IntArray> = Observable.create(ObservableOnSubscribe<IntArray> { e ->
            e.onNext(faceModule.LQ_GetEnvironment(detectorHandle))
        })
        observable.schedule2(cacheExecutor).subscribe(object : Observer<IntArray> {
            override fun onSubscribe(d: Disposable) {
                compositeDisposable.add(d)
            }

            override fun onNext(value: IntArray) {
                handleEnvironment(value)
            }

            override fun onError(e: Throwable) {
                view.stopLoading()
                FileUtils.deleteFile(context, fileName)
                view.hideLoading()
            }

            override fun onComplete() {
            }

            // A passing result reads the saved file back and uploads it. A failing result keeps
            // the file and hands its name and the raw values to EnvironmentVerifyActivity.
            private fun handleEnvironment(environments: IntArray) {
                if (isQualify(environments)) {
                    // The path is rebuilt from BASE_FOLDER_NAME and the name that saveBitmap
                    // returned.
                    val bytes = FileUtils.readFileBytes(Config2.BASE_FOLDER_NAME + File.separator + fileName)
                    if (bytes != null) {
                        uploadPic(bytes, context)
                    } else {
                        view.stopLoading()
                        FileUtils.deleteFile(context, fileName)
                        view.hideLoading()
                    }

                } else {
                    view.hideLoading()
                    startEnvironmentVerifyActivity(fileName, environments, context)
                }
            }

        })
    }


    /**
     * 开始环境审核界面
     */
    private fun startEnvironmentVerifyActivity(fileName: String, results: IntArray, context:
    Context) {
        // Does nothing when the view is no longer active, so a late result opens no screen.
        if (view.isActive()) {
            val intent = Intent(context, EnvironmentVerifyActivity::class.java)
            intent.putExtra("spec", spec)
            intent.putExtra("fileName", fileName)
            intent.putExtra("results", results)
            context.startActivity(intent)
        }
    }


    private fun uploadPic(bytes: ByteArray?, context: Context) {

        view.showLoading(context.resources.getString(R.string.camera_activity_line_to_deal))
        if (bytes != null && bytes.isNotEmpty()) {
            // The whole saved file is sent base64-encoded in a JSON object with the spec id.
            // spec!!.spec_id!! throws if initFaceModule was never called or the id is null.
            val encodeArray: String = Base64.encodeToString(bytes, Base64.DEFAULT)
            val map: HashMap<String, String> = HashMap()
            map.put("spec_id", spec!!.spec_id!!)
            map.put("file", encodeArray)
            map.put("version_number", "10")
            val json: String = JSON.toJSONString(map)
            val body = RequestBody.create(Config2.JSONTYPE.toMediaType(), json)
            // The request's disposable joins the composite, so disposing the presenter also
            // cancels the upload.
            compositeDisposable.add(
                HttpFactory.uploadPic(body,
                    Consumer { responseBody ->
                        view.hideLoading()
                        val string = responseBody!!.string()
                        if (responseBody == null) {

                            view.showMessage(context.resources.getString(R.string.id_photo_upload_fail))
                        } else {
                            var jsonObject: JSONObject
                            var code: Int?
                            try {
                                jsonObject = JSON.parseObject(string)
                                code = jsonObject.getInteger("code")
                                // Code 503 shows the server's own result text. Code 200 parses the
                                // same body again with Gson to open the preview. Any other or
                                // missing code counts as a failure.
                                when {
                                    code != null && code.toInt() == 503 -> {

                                        val result: String =
                                            jsonObject.getString("result")
                                        view.showMessage(result)
                                    }

                                    code != null && code.toInt() == 200 -> {
                                        val uploadResultBean: UploadResultBean =
                                            Gson().fromJson(string, UploadResultBean::class.java)
                                        startPreviewActivity(uploadResultBean, context)
                                    }

                                    else -> {
                                        view.showMessage(context.resources.getString(R.string.id_photo_upload_fail))
                                    }
                                }
                            } catch (e: IOException) {
                                e.printStackTrace()
                                view.showMessage(context.resources.getString(R.string.id_photo_upload_fail))
                            }
                        }
                    }, Consumer {
                        view.hideLoading()
                        view.showMessage(context.resources.getString(R.string.id_photo_upload_fail))
                    }))

        } else {
            view.hideLoading()
            view.showMessage("异常错误，请稍后再试")
        }
    }

    /**
     * 打开证件照预览界面
     */
    private fun startPreviewActivity(uploadResultBean: UploadResultBean, context: Context) {
        if (view.isActive()) {
            // A 200 response whose result field is null is still treated as a failure.
            if (uploadResultBean.result == null) {
                view.hideLoading()
                view.showMessage(context.resources.getString(R.string.id_photo_fail_tip))
            } else {
                val intent = Intent(context, PreviewActivity::class.java)
                ToastUtil.showInfo("bean: ${uploadResultBean.result}")
                intent.putExtra("result", uploadResultBean.result)
                intent.putExtra("spec", spec)
                context.startActivity(intent)
            }
        }
    }

    /**
     * 检查是否是合格图片
     */
    private fun isQualify(results: IntArray): Boolean {
        // Needs at least seven values. Each entry has its own strict upper bound, and all must
        // hold; for example, a first value of 30 already fails.
        return results[0] < 30 && results[1] < 40 && results[2] < 100 && results[3] < 20 &&
            results[4] < 60 && results[5] < 60 && results[6] < 101
    }

    /**
     * 拍照后处理bitmap
     */
    private fun dealBitmap(bitmap: Bitmap, cameraType: Int): Bitmap {
        val m: Matrix = Matrix()
        // Only back-camera shots get the view's rotation; other types keep their orientation.
        if (cameraType == Camera.CameraInfo.CAMERA_FACING_BACK) {
            m.postRotate(view.getRotation().toFloat())
        }
        val width: Int = bitmap.width
        val height: Int = bitmap.height
        val maxSize = 2000
        // Worked example: for 4000x3000, width is larger, so scaledWidth is 2000 and scaledHeight
        // is 2000*3000/4000 = 1500, giving sx = sy = 0.5. Images of 2000 or less on both sides are
        // only rotated.
        if (width > maxSize || height > maxSize) {
            val scaledWidth = if (height > width) {
                maxSize * width / height
            } else {
                maxSize
            }
            val scaledHeight = if (width > height) {
                maxSize * height / width
            } else {
                maxSize
            }
            // Integer division can make the two factors differ slightly. For example, 3000x4500
            // gives scaledWidth 1333, so sx ≈ 0.4443 while sy ≈ 0.4444.
            val sx: Float = scaledWidth.toFloat() / width
            val sy: Float = scaledHeight.toFloat() / height
            m.postScale(sx, sy)
        }
        // One createBitmap call applies rotation and scaling together, with filtering on.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
    }


    /**
     * 检测能不能检测到人脸,防止用户拍背景；有且只有一张人脸时再检查环境
     */

    private fun captureCheck(bitmap: Bitmap, context: Context) {

        // The count runs on cacheExecutor, and the decision about it is made on the main thread.
        Observable.just(bitmap).map { _ ->
            faceModule.LQ_GetFaceNumber(detectorHandle, bitmap)
        }.subscribeOn(Schedulers.from(cacheExecutor)).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Int> {
                override fun onComplete() {
                    bitmap.recycle()

                }

                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                }

                override fun onNext(t: Int) {
                    faceCountChecked(t)
                }

                override fun onError(e: Throwable) {
                    bitmap.recycle()

                    ToastUtil.showInfo("人脸检测失败")
                }

                private fun faceCountChecked(faceCount: Int) {
                    // The in-memory bitmap is released here because only the saved file is used
                    // after this point.
                    bitmap.recycle()

                    // Only exactly one face moves on to the environment check. Zero or several
                    // faces delete the saved file and show a retry toast.
                    if (faceCount == 0 || faceCount > 1) {
                        view.stopLoading()
                        FileUtils.deleteFile(context, fileName)
                        view.hideLoading()

                        val text: String = "没有检测到人脸或检测到多张人脸"
                        val detail: String = "请重新拍照"
                        CustomToast.makeText(context, Html.fromHtml("<font color='#fd9620'>$text</font>"), detail, 0).show()
                        return
                    } else {
                        checkEnvironment(context)
                    }

                }
            })


    }

    override fun chooseAlbum(cameraFragment: CameraFragment) {
        // Opens a gallery picker; the chosen image comes back to the fragment's onActivityResult
        // under galleryRequestCode.
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        // Without an app that can handle the pick, only an info toast appears.
        if (intent.resolveActivity(cameraFragment.requireActivity().packageManager) != null) {
            cameraFragment.startActivityForResult(intent, galleryRequestCode)
        } else {
            ToastUtil.showInfo(cameraFragment.resources.getString(R.string.actiity_camera_use_gallery))
        }
    }

    /**
     * 切换摄像
     */
    override fun turnCamera(cameraView: CameraView?) {
        // Throws if no camera view was passed.
        cameraView!!.switchCamera()
    }


    override fun subscribe() {

    }

    override fun unSubscribe() {

        // Cancels running work but leaves the composite open, so later captures still work.
        compositeDisposable.clear()
    }

}
