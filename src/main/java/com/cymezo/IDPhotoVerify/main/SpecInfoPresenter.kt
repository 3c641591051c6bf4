/*
 * Drives the spec detail screen: it reads the spec and the album-or-camera mode from the launching
 * intent, fills the view, and in album mode sends the picked photo for checking. loadSpecs must
 * run first, because every other method reads the lateinit spec. bindListView should come before
 * fetchSpecInfo, or the view is told the list is collapsed with 0 items. The check request lives
 * in composite, which release and unSubscribe clear.
 */
package com.cymezo.IDPhotoVerify.main

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.text.Html
import android.text.TextUtils
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.cymezo.IDPhotoVerify.adapter.SpecInfoAdapter
import com.cymezo.IDPhotoVerify.config.Config
import com.cymezo.IDPhotoVerify.http.HttpFactory
import com.cymezo.IDPhotoVerify.http.cameraRequestCode
import com.cymezo.IDPhotoVerify.http.openSwitch
import com.cymezo.IDPhotoVerify.model.bean.Spec
import com.cymezo.IDPhotoVerify.model.viewmodel.SpecColor
import com.cymezo.IDPhotoVerify.tool.FileUtils
import com.cymezo.IDPhotoVerify.util.LogUtil
import com.cymezo.IDPhotoVerify.view.CustomToast
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody

/**
 * Shows the spec handed over in "spec". With "activity_switch" 0 the button picks an album photo
 * and checks it against the spec (→ DetectionResultActivity); otherwise it opens the camera.
 */
class SpecInfoPresenter(private val mView: SpecInfoContract.IView) : SpecInfoContract.Presenter {

    /** The view is the spec screen itself. */
    private val activity: FragmentActivity = mView as FragmentActivity
    /**
     * Holds the check request from onImageSelected; clearing it disposes the request so its
     * callbacks stop, and the container can still take new requests afterwards.
     */
    private val composite = CompositeDisposable()
    /**
     * Set only by loadSpecs; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var spec: Spec
    /**
     * 0 means pick from the album and check; any other value means open the camera. It defaults to
     * 0 when the extra is absent.
     */
    private var checkOrTake = 0
    /**
     * Null until bindListView runs; while null, toggleSpecList does nothing and fetchSpecInfo
     * reports the list as hidden with 0 items.
     */
    private var adapter: SpecInfoAdapter? = null

    override fun loadSpecs() {
        // The launcher must put a Spec under "spec"; a missing or different extra makes this cast
        // throw.
        spec = activity.intent.getSerializableExtra("spec") as Spec
        checkOrTake = activity.intent.getIntExtra(openSwitch, 0)
    }

    override fun bindListView(listView: ListView) {
        adapter = SpecInfoAdapter(activity, spec)
        listView.adapter = adapter
        // Runs after the adapter is attached so the view can size the list to its rows.
        mView.refreshViewHeight()
    }

    override fun fetchSpecInfo() {
        // An empty background_color gives no colour chips; otherwise the JSON array is parsed into
        // SpecColor items.
        val colors: MutableList<SpecColor> = if (TextUtils.isEmpty(spec.background_color)) mutableListOf()
                else JSON.parseArray(spec.background_color, SpecColor::class.java)
        // For example, width_px "295" and height_px "413" give "295×413px".
        val px = "${spec.width_px}×${spec.height_px}px"
        val mm = "${spec.width_mm}×${spec.height_mm}mm"
        mView.showNormalSpecInfo(spec.name, colors, px, mm, spec.size_options, spec.ppi, spec.photo_format,
                adapter?.isShown() ?: false, checkOrTake, adapter?.getTotalCount() ?: 0)
        // 文件大小以字节给出，按KB显示
        val max = if (TextUtils.isEmpty(spec.file_size_max)) null else spec.file_size_max!!.toInt() / 1024
        // Integer division truncates: "51200" gives 50 and "1500" gives 1. An empty field passes
        // null, so the view can treat that limit as absent.
        val min = if (TextUtils.isEmpty(spec.file_size_min)) null else spec.file_size_min!!.toInt() / 1024
        mView.hideOrShowFile(max, min)
    }

    override fun toggleSpecList(textView: TextView) {
        // Nothing to toggle before bindListView.
        val listAdapter = adapter ?: return
        if (listAdapter.isShown()) {
            listAdapter.hide()
            // The label counts the items beyond the first 5: with 12 items it reads 查看其余7项.
            textView.text = "查看其余" + (listAdapter.getTotalCount() - 5) + "项"
        } else {
            listAdapter.show()
            textView.text = "收起选项"
        }
        // The row count just changed, so the list height must be recomputed.
        mView.refreshViewHeight()
    }

    override fun chooseOrTakePhoto() {
        if (checkOrTake == 0) {
            // The picked image comes back to the activity's onActivityResult under
            // cameraRequestCode.
            val intent = Intent(Intent.ACTION_PICK)
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
            activity.startActivityForResult(intent, cameraRequestCode)
        } else {
            // The camera screen gets the same spec, and no result is awaited.
            val intent = Intent(activity, CameraActivity::class.java)
            intent.putExtra("spec", spec)
            activity.startActivity(intent)
        }
    }

    /**
     * Sends the photo with the spec id for checking; the verdict opens DetectionResultActivity.
     */
    override fun onImageSelected(path: String, name: String) {
        val file = FileUtils.encodeFile(path)
        // encodeFile returns an empty string when the file can't be read, so no request is sent.
        if (TextUtils.isEmpty(file)) {
            LogUtil.showToast("图片上传失败，请稍后再试")
            return
        }
        // Both the answer and the error callbacks hide this progress indicator again.
        mView.showProgress()
        // The body is {"spec_id": ..., "file": <Base64 of the photo>}.
        val params = JSON.toJSONString(mapOf("spec_id" to spec.spec_id, "file" to file))
        val body = RequestBody.create(Config.JSONTYPE.toMediaType(), params)
        composite.add(HttpFactory.checkSpecification(body, Consumer { result ->
            mView.hideProgress()
            // The branches are tested in order: an empty answer, then a non-null error (the
            // face-count toast), then a code other than "200". Only an answer that passes all
            // three opens the result screen.
            when {
                result == null || "" == result.toString() -> LogUtil.showToast("检测失败，请重试")
                result.error != null -> CustomToast.makeText(activity, "没有检测到人脸或人脸过多",
                        Html.fromHtml("请上传<font color='#beaaff'>单张人脸</font>证件照哦"), Toast.LENGTH_SHORT).show()
                "200" != result.code -> LogUtil.showToast("检测失败，请重试")
                else -> {
                    val intent = Intent(activity, DetectionResultActivity::class.java)
                    intent.putExtra("spec", spec)
                    intent.putExtra("uri", Uri.parse("file://$path"))
                    intent.putExtra("result", result)
                    activity.startActivity(intent)
                }
            }
        }, Consumer {
            // This callback runs when the request itself fails.
            mView.hideProgress()
            LogUtil.showToast("网络连接失败")
        }))
    }

    override fun release() {
        // It clears rather than disposes, so later onImageSelected calls can still add requests.
        composite.clear()
    }

    override fun subscribe() {
    }

    override fun unSubscribe() {
        composite.clear()
    }
}
