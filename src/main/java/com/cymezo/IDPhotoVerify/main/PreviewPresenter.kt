/*
 * Drives the ID-photo preview screen. It reads the upload result and the spec from the launching
 * activity's intent, fills a scrolling carousel with the returned image paths, and sends the
 * user's choices on to the composing, payment, camera or rule pages. Two path lists, list for
 * previews and printList for print layouts, are picked together from the result by the isOn flag
 * and share one index, so they must always be swapped as a pair. The carousel's wrapped centre
 * position becomes currentSelectPosition, which later intents send as back_number. initRVAdapter
 * must run before changeAdapterData because it creates manager and adapter.
 */
package com.cymezo.IDPhotoVerify.main

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.adapter.PrintPreviewRecyclerViewAdapter
import com.cymezo.IDPhotoVerify.config.Config as Config2
import com.cymezo.IDPhotoVerify.http.cacheExecutor
import com.cymezo.IDPhotoVerify.http.schedule2
import com.cymezo.IDPhotoVerify.main.dialog.CustomDialog
import com.cymezo.IDPhotoVerify.main.dialog.PreviewTipDialog
import com.cymezo.IDPhotoVerify.model.CountClick
import com.cymezo.IDPhotoVerify.model.bean.Spec
import com.cymezo.IDPhotoVerify.model.bean.UploadResultBean
import com.cymezo.IDPhotoVerify.util.BrowserQuery
import com.cymezo.IDPhotoVerify.util.LogUtil
import com.cymezo.IDPhotoVerify.util.SpTool
import com.cymezo.institute.view.recyclerviewHelper.CenterScrollListener
import com.cymezo.IDPhotoVerify.view.recyclerview.ScrollZoomLayoutManager
import com.cymezo.idPhotoVerify.main.PaymentActivity
import com.cymezo.idPhotoVerify.main.PreviewPictureActivity
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class PreviewPresenter(val mView: PreviewContract.IView) : PreviewContract.Presenter {
    /**
     * The view has to be a FragmentActivity, or this cast throws. Intents, the fragment manager
     * and every activity start go through this reference.
     */
    private val mContext = mView as FragmentActivity

    private var manager: ScrollZoomLayoutManager? = null
    private var adapter: PrintPreviewRecyclerViewAdapter? = null
    private val mDisposable = CompositeDisposable()
    private val spTool = SpTool(mContext)
    private var list: List<String> = mutableListOf()
    private var printList: List<String> = mutableListOf()
    /**
     * This is the wrapped index of the centred image. It stays 0 until the first scroll settles,
     * so any action taken before that uses the first background.
     */
    private var currentSelectPosition: Int = 0

    /**
     * Both extras are read once, when the presenter is built. The launching intent must already
     * carry them, because casting a missing extra to these non-null types throws.
     */
    private var result =
        mContext.intent.getSerializableExtra("result") as UploadResultBean.Result
    private var spec =
        mContext.intent.getSerializableExtra("spec") as Spec

    /**
     * This flag is set when the tapped item was not centred, so the next settled scroll opens that
     * image. startIntent clears it again.
     */
    private var canBeIntent = false

    /**
     * Swaps both path lists for the new mode and refreshes the print preview for the item already
     * centred, without scrolling.
     */
    override fun changeAdapterData(isOn: Boolean) {
        list = if(isOn) result.url!! else result.url_nofair!!
        printList = if(isOn)  result.url_print!! else result.url_print_nofair!!

        adapter!!.setData(list)

        // Carousel positions can run past list.size, so the modulo maps them back onto a path. For
        // example, position 7 with 3 paths gives index 1.
        val realPosition = manager!!.currentPosition % list.size

        if (printList.isNotEmpty()) {
            mView.showPrintImage("http://api.app-backend.example/" + printList[realPosition])
        }
    }

    /**
     * Counts previews per spec id in preferences. From a count of 6 upward it resets that counter
     * and shows the tip dialog, once per reset.
     */
    override fun needShowCustomDialog() {
        val id = spec.spec_id!!
        spTool.changePreviewCache(id)
        val count = spTool.judgePreviewNumber(id)
        LogUtil.debug("number: ${count!!}")

        if (count >= 6) {
            spTool.deletePreviewCache(id)

            // The dialog is created at once but only delivered after 100 ms, through schedule2 on
            // cacheExecutor.
            val tdialog = Observable.just(PreviewTipDialog.newInstance())
                .delay(100, TimeUnit.MILLISECONDS)

            tdialog.schedule2(cacheExecutor)
                .subscribe(object : Observer<PreviewTipDialog> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        // The subscription is kept in mDisposable so that unSubscribe can cancel a
                        // dialog that has not been delivered yet.
                        mDisposable.add(d)
                    }

                    override fun onNext(it: PreviewTipDialog) {
                        // Skips the dialog when the dialog reports that its tip was already shown.
                        if (!it.isTipShown()) {
                            mContext.supportFragmentManager?.run {
                                beginTransaction().run {
                                    add(it, "tip")
                                    commitAllowingStateLoss()
                                    show(it)
                                }
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        LogUtil.error(e.message!!)
                    }

                })
        }
    }

    /**
     * Opens the full-size picture for list[position] together with the result's size list. Passing
     * 0, 0 to overridePendingTransition removes the switch animation. Clearing canBeIntent means
     * one tap opens the picture only once.
     */
    private fun startIntent(position: Int) {
        PreviewPictureActivity.startAction(mContext, list[position], result.size as ArrayList<Int>)
        canBeIntent = false
        mContext.overridePendingTransition(0, 0)
    }

    override fun checkResult() {
        LogUtil.debug("result: $result")

        mView.showSpecName(spec.name!!)
        // check == 0 means the photo failed the check (as savePic and DetectionResult read it).
        // For a passed check, is_print == 1 offers printing, and anything else offers saving.
        if (result.check == 0) {
            mView.showCheckFailedView()
            mView.showSaveEntry()
            mView.showResultTitle()
        } else {
            mView.showCheckPassedView()
            if (result.is_print == 1) {
                mView.setPrintVisibility(View.VISIBLE)
                mView.showPrintEntryOnly()
                mView.showPrintEntry()
            } else {
                mView.setPrintVisibility(View.GONE)
                mView.hidePrintEntry()
                mView.showSaveEntry()
            }
        }
    }

    /**
     * The RecyclerView's layoutManager must be a ScrollZoomLayoutManager, or the cast below
     * throws.
     */
    override fun initRVAdapter(recyclerView: RecyclerView, isOn: Boolean) {
        list = if (isOn) result.url!! else result.url_nofair!!
        printList = if (isOn) result.url_print!! else result.url_print_nofair!!

        val size = result.size
        manager = (recyclerView.layoutManager) as ScrollZoomLayoutManager

        adapter = PrintPreviewRecyclerViewAdapter(
            mContext, list, size!!,
            recyclerView
        )

        recyclerView.apply {
            adapter = this@PreviewPresenter.adapter!!
        }

        adapter!!.setOnItemClickListener(object :
            PrintPreviewRecyclerViewAdapter.OnItemClickListener {
            override fun onItemClick(url: String, originPosition: Int, realPosition: Int) {
                LogUtil.debug("onclick---$originPosition---${manager!!.currentPosition}")

                // The carousel scrolls to the tapped item in both cases; only the point at which
                // the picture opens differs.
                recyclerView.smoothScrollToPosition(originPosition)

                // 点击的是当前居中项时直接打开大图，否则等滚动停止后再打开
                if (originPosition == manager!!.currentPosition) {
                    startIntent(realPosition)
                } else {
                    canBeIntent = true
                }
            }
        })

        val scrollStateListener: CenterScrollListener.ScrollStateListener =
            object : CenterScrollListener.ScrollStateListener {
                // CenterScrollListener calls this with the centred position. It redraws every
                // item, records the wrapped index and updates the print image. It then either
                // finishes a pending open or shows the save tip.
                override fun scrollStateListener(view: View, originPosition: Int) {
                    val realPosition = originPosition % list.size
                    adapter!!.notifyDataSetChanged()
                    currentSelectPosition = realPosition

                    if (printList.isNotEmpty()) {
                        mView.showPrintImage("http://api.app-backend.example/" + printList[realPosition])
                    }

                    if (canBeIntent) {
                        startIntent(realPosition)
                    } else if (!spTool.boolean) {
                        spTool.putPreviewBoolean(true)
                        CustomDialog.newInstance(
                            "提示",
                            "多个背景色的证件照，一次只可以保存当前选中的背景色",
                            8
                        ).show(mContext.supportFragmentManager, "save_tip")
                    }
                }
            }

        recyclerView.addOnScrollListener(CenterScrollListener(scrollStateListener))

        // Shows the print layout for the item centred before any scroll has happened.
        val realPosition = manager!!.currentPosition % list.size
        LogUtil.debug("position: $realPosition")

        if (printList.isNotEmpty()) {
            mView.showPrintImage("http://api.app-backend.example/" + printList[realPosition])
        }
    }

    override fun subscribe() {
    }

    /**
     * Clearing cancels the pending tip-dialog delivery. CompositeDisposable stays usable after
     * clear, so later calls can add to it again.
     */
    override fun unSubscribe() {
        mDisposable.clear()
    }

    /**
     * Continues only when the result has print layouts; otherwise it just logs. The extras carry
     * the order ids and the selected print path, with back_number holding the chosen background
     * index.
     */
    override fun composingPic(isOn: Boolean) { //合成排版
        if (result.url_print != null && result.url_print!!.isNotEmpty()) {
            val composingIntent = Intent(mContext, ComposingActivity::class.java)
            composingIntent.putExtra("order_id_print", result.order_id_print)
            composingIntent.putExtra("serial_number", result.serial_number)
            composingIntent.putExtra("composingUrl", printList[currentSelectPosition])
            composingIntent.putExtra("order_id", result.order_id)
            composingIntent.putExtra("back_number", currentSelectPosition)
            composingIntent.putExtra("spec_name", spec.name)
            composingIntent.putExtra("isOn", isOn)
            mContext.startActivity(composingIntent)
        } else {
            LogUtil.error("您选的规格不支持冲印")
        }
    }

    override fun payRule() {
        intentWebView(Config2.PAY_RULE_URL)
    }

    /**
     * Always sends the on-mode preview path at the current index from result.url, whatever the
     * current isOn mode is, together with the check result and the spec.
     */
    override fun reMakePic() {
        val reMakeIntent = Intent(mContext, DetectionInfoActivity::class.java)
        reMakeIntent.putExtra("result", result.check_result)
        reMakeIntent.putExtra("spec", spec)
        reMakeIntent.putExtra(
            "uri",
            Uri.parse("http://api.app-backend.example/" + result.url!![currentSelectPosition])
        )
        mContext.startActivity(reMakeIntent)
    }

    /**
     * Records an analytics event, then opens composing with the same extras as composingPic but
     * without checking for print layouts first.
     */
    override fun quickComposing(isOn: Boolean) {
        MobclickAgent.onEvent(mContext, CountClick.takephoto_print.key)

        val composingIntent = Intent(mContext, ComposingActivity::class.java)
        composingIntent.putExtra("order_id_print", result.order_id_print)
        composingIntent.putExtra("serial_number", result.serial_number)
        composingIntent.putExtra("composingUrl", printList[currentSelectPosition])
        composingIntent.putExtra("order_id", result.order_id)
        composingIntent.putExtra("back_number", currentSelectPosition)
        composingIntent.putExtra("spec_name", spec.name)
        composingIntent.putExtra("isOn", isOn)
        mContext.startActivity(composingIntent)
    }

    /**
     * Hands the whole order to PaymentActivity. composingUrl is an empty string when the result
     * has no print layouts, so the receiver always gets the key.
     */
    override fun savePhotoWithoutVerify(isOn: Boolean) {
        MobclickAgent.onEvent(mContext, CountClick.takephoto_save.key)

        val paymentIntent = Intent(mContext, PaymentActivity::class.java)
        paymentIntent.putExtra("fee", result.fee)
        paymentIntent.putExtra("order_id", result.order_id)
        paymentIntent.putExtra("serial_number", result.serial_number)
        paymentIntent.putExtra("spec_id", spec.spec_id.toString())
        paymentIntent.putExtra("isChecked", result.check)
        paymentIntent.putExtra("back_number", currentSelectPosition)
        paymentIntent.putExtra("isOn", isOn)
        paymentIntent.putExtra("url", list[currentSelectPosition])
        paymentIntent.putExtra("is_print", result.is_print)
        paymentIntent.putExtra("spec_name", spec.name)
        paymentIntent.putExtra("order_id_print", result.order_id_print)
        if (printList.isNotEmpty()) {
            paymentIntent.putExtra("composingUrl", printList[currentSelectPosition])
        } else {
            paymentIntent.putExtra("composingUrl", "")
        }

        mContext.startActivity(paymentIntent)
    }

    /**
     * A failed check (check == 0) restarts the camera for the same spec and closes this preview. A
     * passed check goes on to payment.
     */
    override fun savePic(isOn: Boolean) {
        if (result.check == 0) {

            val cameraIntent = Intent(mContext, CameraActivity::class.java)
            cameraIntent.putExtra("spec", spec)
            mContext.startActivity(cameraIntent)
            mView.closePreview()
        } else {
            savePhotoWithoutVerify(isOn)
        }
    }

    /**
     * Opens the camera for the same spec but, unlike savePic, leaves the preview open.
     */
    override fun loadMore() {
        val cameraIntent = Intent(mContext, CameraActivity::class.java)
        cameraIntent.putExtra("spec", spec)
        mContext.startActivity(cameraIntent)
    }

    /**
     * Goes to payment whatever the check result is.
     */
    override fun payOrTakePic(isOn: Boolean) {
        savePhotoWithoutVerify(isOn)
    }

    /**
     * The cover flag is stored through SpTool, so it persists beyond this presenter.
     */
    override fun putCoverBoolean(flag: Boolean) {
        spTool.putCoverBoolean(flag)
    }

    override fun getCoverBoolean(): Boolean {
        return spTool.coverBoolean
    }

    /**
     * Opens url in a Custom Tab with a brown toolbar, a page title, a close icon and a share item.
     * If BrowserQuery finds no browser, it falls back to PayRuleActivity with the url as an extra.
     */
    private fun intentWebView(url: String) {
        val intentBuilder = CustomTabsIntent.Builder()
        intentBuilder.setToolbarColor(mContext.resources.getColor(R.color.bg_brown))//标题栏颜色
        intentBuilder.setShowTitle(true)//标题栏title
        intentBuilder.setCloseButtonIcon(
            BitmapFactory.decodeResource(
                mContext.resources,
                R.mipmap.arrow_icon
            )
        )
        intentBuilder.addDefaultShareMenuItem()//系统分享的item
        val customTabsIntent = intentBuilder.build()

        if (BrowserQuery.queryBrowsers(mContext).isNotEmpty()) {
            customTabsIntent.launchUrl(
                mContext,
                Uri.parse(url)
            )//打开浏览器
        } else {
            val intent = Intent(mContext, PayRuleActivity::class.java)
            intent.putExtra("url", url)
            mContext.startActivity(intent)
        }
    }

}
