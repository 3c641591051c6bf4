/*
 * Downloads the finished photo's record once and reuses it for every later action. start reads the
 * stored phone number and calls fetchFinalPic. That fills finalPicBean, and copyExtractCode and
 * saveToGallery do nothing useful until it is set. requestExtractCode either shows the cached code
 * or fetches again with showCode. All requests go into one CompositeDisposable, which onStop and
 * unSubscribe clear, so replies that arrive later are dropped.
 */
package com.cymezo.IDPhotoVerify.main

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.cymezo.IDPhotoVerify.activity.MainActivity
import com.cymezo.IDPhotoVerify.config.Config
import com.cymezo.IDPhotoVerify.http.HttpFactory
import com.cymezo.IDPhotoVerify.http.cacheExecutor
import com.cymezo.IDPhotoVerify.http.schedule2
import com.cymezo.IDPhotoVerify.model.CountClick
import com.cymezo.IDPhotoVerify.model.bean.FinalPicBean
import com.cymezo.IDPhotoVerify.util.ImageSaver
import com.cymezo.IDPhotoVerify.util.LogUtil
import com.cymezo.IDPhotoVerify.util.SpTool
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody

/**
 * Fetches the paid photo of "order_id" (extraction code, picture, print sheet) and hands it out:
 * code to copy, download into the album, e-mail. "page" = "local" came from "my photos" and goes
 * back there; otherwise back leads home.
 */
class ExtractPicPresenter(private val mView: ExtractPicContract.IView) : ExtractPicContract.Presenter {

    /**
     * The view must be the activity itself; any other implementation makes construction throw
     * ClassCastException.
     */
    private val activity = mView as FragmentActivity
    private val compositeDisposable = CompositeDisposable()
    /**
     * A missing "order_id" becomes an empty string, which is still sent to the server as is.
     */
    private val orderId: String = activity.intent.getStringExtra("order_id") ?: ""
    private val specId: String? = activity.intent.getStringExtra("spec_id")
    private val page: String? = activity.intent.getStringExtra("page")
    private var finalPicBean: FinalPicBean? = null
    private var phoneNumber = ""

    /**
     * Server paths in the bean are relative and are joined onto this base for display and
     * download.
     */
    private fun imageUrl(path: String) = "http://api.sample-host.example/$path"

    override fun start() {
        phoneNumber = SpTool(activity).phoneNumber
        mView.showPhoneNumber(phoneNumber)
        fetchFinalPic(false)
    }

    /**
     * Asks the server for the finished photo; with showCode the extraction code is shown once it
     * is there.
     */
    private fun fetchFinalPic(showCode: Boolean) {
        mView.showProgressDialog()
        // If the package lookup throws, "1" is sent as the version.
        val version = try {
            activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode.toString()
        } catch (e: Exception) {
            "1"
        }
        compositeDisposable.add(HttpFactory.getFinalPic(orderId, version, Consumer { bean ->
            mView.hideProgressDialog()
            // Success is the string code "200". Any other code, or a null bean, leaves
            // finalPicBean unchanged.
            if (bean == null || "200" != bean.code) {
                LogUtil.showToast("获取证件照失败，请稍后再试")
            } else {
                finalPicBean = bean
                if (!TextUtils.isEmpty(bean.url)) {
                    mView.showPrintImage(Uri.parse(imageUrl(bean.url!!)))
                }
                // Without a print sheet, the lower image is hidden rather than left empty.
                if (TextUtils.isEmpty(bean.url_print)) {
                    mView.hidePrintView()
                } else {
                    mView.showElectronicImage(Uri.parse(imageUrl(bean.url_print!!)))
                }
                // showCode is true only when the fetch came from requestExtractCode with no cached
                // bean.
                if (showCode) {
                    mView.showDownloadPop(bean.extract_code ?: "")
                }
            }
        }, Consumer {
            mView.hideProgressDialog()
            LogUtil.showToast("连接失败")
        }))
    }

    override fun contactUs() {
        // phoneNumber stays empty until start has run.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
        // Dials only when some app can handle ACTION_DIAL. Otherwise the tap does nothing.
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        }
    }

    /** 重新拍照：按订单的规格打开相机 */
    override fun reTake() {
        MobclickAgent.onEvent(activity, CountClick.again.key)
        // A null specId is sent as an empty string. On success the returned spec opens the camera
        // again.
        compositeDisposable.add(HttpFactory.getSpecById(specId ?: "", Consumer { bean ->
            mView.hideProgressDialog()
            if (bean == null || "200" != bean.code || bean.result == null) {
                LogUtil.showToast("获取规格信息失败")
            } else {
                val intent = Intent(activity, CameraActivity::class.java)
                intent.putExtra("spec", bean.result)
                activity.startActivity(intent)
            }
        }, Consumer {
            mView.hideProgressDialog()
            LogUtil.showToast("连接失败")
        }))
    }

    override fun requestExtractCode() {
        val bean = finalPicBean
        if (bean == null) {
            fetchFinalPic(true)
        } else {
            mView.showDownloadPop(bean.extract_code ?: "")
        }
    }

    override fun copyExtractCode() {
        // Before the first successful fetch, nothing is copied and no message is shown.
        val bean = finalPicBean ?: return
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("url&code",
                "提取地址：www.sample-host.example/t\n提取码：" + bean.extract_code))
        LogUtil.showToast("复制成功")
    }

    /** 下载证件照（和排版照）保存到手机相册 */
    override fun saveToGallery() {
        val bean = finalPicBean
        if (bean == null || TextUtils.isEmpty(bean.url)) {
            LogUtil.showToast("下载失败")
            return
        }
        // The file names come from the bean's time, or the order id when time is null. For
        // example, with orderId "A1" and no time, the names are "A1.jpg" and "ComposingA1.jpg".
        val time = bean.time ?: orderId
        val files = mutableListOf(bean.url!! to "$time.jpg")
        if (!TextUtils.isEmpty(bean.url_print)) {
            files.add(bean.url_print!! to "Composing$time.jpg")
        }
        mView.showDownloadingDialog("正在下载证件照")
        // The files are downloaded one after another on cacheExecutor. An error stops the rest,
        // and the success dialog appears only after every file is saved.
        compositeDisposable.add(Observable.fromIterable(files)
                .map { file: Pair<String, String> ->
                    val response = HttpFactory.getApiService().downloadFile(imageUrl(file.first)).execute()
                    // execute() blocks, which is acceptable here because map runs on the executor
                    // thread.
                    ImageSaver.saveImage(response.body(), file.second, activity)
                }
                .schedule2(cacheExecutor)
                .subscribe({ path -> LogUtil.log("saved: $path") }, {
                    mView.hideProgressDialog()
                    LogUtil.showToast("下载失败")
                }, {
                    mView.hideProgressDialog()
                    mView.dismissPop()
                    mView.showCustomDialog()
                }))
    }

    override fun sendEmail(email: String) {
        MobclickAgent.onEvent(activity, CountClick.email.key)
        mView.showProgressDialog()
        // The body is the JSON object {"email": <address>} with Config.JSONTYPE as its media type.
        val body = RequestBody.create(Config.JSONTYPE.toMediaType(), JSON.toJSONString(mapOf("email" to email)))
        compositeDisposable.add(HttpFactory.getApiService().sendEmail(orderId, body)
                .schedule2(cacheExecutor)
                .subscribe({ bean ->
                    mView.hideProgressDialog()
                    if ("200" == bean.code) {
                        mView.dismissPop()
                        LogUtil.showToast("证件照已发送至 $email")
                    } else {
                        LogUtil.showToast("发送失败，请稍后再试")
                    }
                }, {
                    mView.hideProgressDialog()
                    LogUtil.showToast("发送失败，请稍后再试")
                }))
    }

    override fun onStop() {
        // clear() cancels the pending requests but leaves the composite usable, so later actions
        // can still add new ones.
        compositeDisposable.clear()
    }

    /** 从「我的电子照」来的回到列表，其余回到首页 */
    override fun onBackPressed() {
        // For "local" nothing is started, so the back press only leaves this screen and returns to
        // the list.
        if ("local" != page) {
            activity.startActivity(Intent(activity, MainActivity::class.java))
        }
    }

    override fun subscribe() {
    }

    override fun unSubscribe() {
        compositeDisposable.clear()
    }
}
