/*
 * Builds the home screen: initUI binds views, creates a HomepagePresenter and asks it for banner
 * data, and initEvent attaches click handlers that record an analytics event and open camera,
 * search, crop, background, settings and other activities. Banner data comes back through
 * initBanner, which fills two parallel lists (image source and jump target), falls back to a
 * placeholder image when data is null or empty, and rebuilds a row of indicator dots. A
 * page-change listener moves the selected dot, and lifecycle hooks stop or restart the banner and
 * cancel the timer and presenter subscription. initEvent uses views that initUI assigns, so initUI
 * must run first.
 */
package com.cymezo.institute.view.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.cymezo.IDPhotoVerify.R
import com.cymezo.group.ui.activity.CommunityGuidePageActivity
import com.cymezo.institute.config.AppConfig
import com.cymezo.institute.model.CountClick
import com.cymezo.institute.model.bean.apiV2.AdverBean
import com.cymezo.institute.util.GlideImageLoader
import com.cymezo.institute.util.DialogUtils
import com.cymezo.institute.util.NetworkUtils
import com.cymezo.institute.util.UrlUtils
import com.cymezo.institute.util.LogUtils
import com.cymezo.institute.view.activity.CropPhotoActivity
import com.cymezo.institute.view.activity.NewCameraActivity
import com.cymezo.institute.view.activity.PhaseHallActivity
import com.cymezo.institute.view.activity.ReplacementBackgroundActivity
import com.cymezo.institute.view.activity.SearchActivity
import com.cymezo.institute.view.activity.SettingActivity
import com.cymezo.institute.view.base.BaseFragment
import com.cymezo.institute.view.dialog.CustomDialog
import com.cymezo.shape.ui.activity.ShapeCameraActivity
import com.umeng.analytics.MobclickAgent
import com.youth.banner.Banner
import com.youth.banner.e as BannerConfig
import com.youth.banner.g.b as OnBannerListener

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import kotlin.LazyThreadSafetyMode

class HomepageFragment : BaseFragment(), HomepageContract.IView {

    /**
     * Assigned in initUI and again by setPresenter; used to request banner data and to unsubscribe
     * in onDestroy.
     */
    private var homepagePresenter: HomepageContract.Presenter? = null

    private lateinit var take: LinearLayout

    private lateinit var bannerAd: Banner

    private lateinit var search: LinearLayout

    private lateinit var crop: CardView

    private lateinit var replacement: CardView

    private lateinit var indicator: LinearLayout

    private lateinit var setting: ImageView

    // 记录上次被选中的水平滚动视图
    private var lastPosition: Int = 0

    /**
     * Holds the one-shot timer from startTimer so onDestroy can cancel it; stays null when
     * AppConfig.m() was false.
     */
    private var timer: Timer? = null

    /**
     * Elements are either URL strings or the Int resource errorPath, hence Any; index i here pairs
     * with index i of mJumpUrlsMsg.
     */
    private var mImgUrlsMsg = ArrayList<Any>()

    /**
     * banner 图片点击跳转地址 空字符串代表不跳转
     */
    private var mJumpUrlsMsg = ArrayList<String>()

    /**
     * Lazy because requireContext throws before the fragment is attached; each drawable is
     * resolved once and reused for every dot.
     */
    private val mIndicatorSelected by lazy {
        ContextCompat.getDrawable(
            requireContext(),
            R.mipmap.indicator_selected
        )!!
    }

    private val mIndicatorUnselected by lazy {
        ContextCompat.getDrawable(
            requireContext(),
            R.mipmap.indicator_unselected
        )!!
    }

    /**
     * One dot per banner image; initIndicator only appends, so initBanner clears this list before
     * rebuilding.
     */
    private val indicatorImages = ArrayList<ImageView>()

    /**
     * Serves both as the placeholder image and, in the banner click handler, as the marker that a
     * page is showing fallback content.
     */
    private val errorPath = R.mipmap.banner_ad_nonet

    /**
     * Differs from search() only in passing search_switch 0 instead of 1 and in the analytics key.
     */
    private fun detection() {
        MobclickAgent.b(context, CountClick.HomeDetection.key)
        val intent = Intent(context, SearchActivity::class.java)
        intent.putExtra("search_switch", 0)
        requireContext().startActivity(intent)
    }

    /**
     * Runs on the UI thread; removes old dots and adds one per image with 12 px side margins,
     * selecting only index 0. With two images the row becomes selected, unselected.
     */
    private fun initIndicator() {
        requireActivity().runOnUiThread {
            indicator.removeAllViews()
            for (i in 0 until mImgUrlsMsg.size) {
                LogUtils.f("mImgUrlsMsg.size:${mImgUrlsMsg.size}")
                val imgItem = ImageView(context)
                if (i == 0) {
                    imgItem.setImageDrawable(mIndicatorSelected)
                } else {
                    imgItem.setImageDrawable(mIndicatorUnselected)
                }
                imgItem.scaleType = ImageView.ScaleType.CENTER_CROP
                val margin =
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                margin.leftMargin = 12
                margin.rightMargin = 12
                indicatorImages.add(imgItem)
                indicator.addView(imgItem, margin)
            }
        }
    }

    private fun search() {
        MobclickAgent.b(context, CountClick.HomeTakePhoto.key)
        val intent = Intent(context, SearchActivity::class.java)
        intent.putExtra("search_switch", 1)
        requireContext().startActivity(intent)
    }

    /**
     * Builds the dialog from two AppConfig values plus fixed arguments and shows it under the tag
     * "show_window".
     */
    private fun showWindowInfo() {
        LogUtils.f("首页弹窗开启Fragment")
        DialogUtils.a(
            parentFragmentManager, CustomDialog.instance(
                AppConfig.o(),
                AppConfig.n(), 8, 1
            ), "show_window"
        )
    }

    /**
     * Schedules a single run 500 ms later; the task re-checks isAdded on the UI thread so no
     * dialog is shown once the fragment has been detached.
     */
    private fun startTimer() {
        if (AppConfig.m()) {
            timer = Timer()
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    //调Dialog
                    activity?.runOnUiThread {
                        if (isAdded) {
                            showWindowInfo()
                        }
                    }
                }
            }, 500)
        }
    }

    /**
     * Tags the camera launch with fromWhere "homePage".
     */
    private fun take() {
        MobclickAgent.b(context, CountClick.HomeTakePhoto.key)
        val intent = Intent(context, NewCameraActivity::class.java)
        intent.putExtra("fromWhere", "homePage")
        requireContext().startActivity(intent)
    }

    /**
     * Example: three results with the second img_url null and the third jump_url null give images
     * [url0, errorPath, url2] and jumps [j0, j1, ""]. Null data or an empty result gives a single
     * placeholder image with an empty jump.
     */
    override fun initBanner(bannerData: AdverBean?) {
        bannerAd.a(GlideImageLoader(errorPath))
        mImgUrlsMsg.clear()
        mJumpUrlsMsg.clear()
        indicatorImages.clear()
        LogUtils.f("bannerData:$bannerData---${bannerData != null}")
        if (bannerData != null && bannerData.result!!.isNotEmpty()) {
            bannerData.result!!.forEach {
                mImgUrlsMsg.add(it.img_url ?: errorPath)
                mJumpUrlsMsg.add(it.jump_url ?: "")
            }
        } else if (bannerData != null && bannerData.result!!.isEmpty()) {
            //无图时展示为默认图
            mImgUrlsMsg.add(errorPath)
            mJumpUrlsMsg.add("")
        } else if (bannerData == null) {
            mImgUrlsMsg.add(errorPath)
            mJumpUrlsMsg.add("")
        }
        initIndicator()
        bannerAd.b(mImgUrlsMsg)
        bannerAd.a(BannerConfig.g)
        // Passes false for zero or one image and true otherwise, e.g. three images give true.
        bannerAd.a(if (mImgUrlsMsg.size <= 1) false else true)
        bannerAd.b(5000)
        bannerAd.a(0)
        // The last banner call is made only while the fragment is attached.
        if (isAdded) {
            LogUtils.f("HomepageFragment:isAdded")
            // TODO 检查异常闪退
            bannerAd.b()
        }
    }

    override fun initEvent() {

        // Called on each initEvent, so each call can schedule another dialog.
        startTimer()

        setting.setOnClickListener {
            val intent = Intent(requireContext(), SettingActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }

        take.setOnClickListener {
            MobclickAgent.b(context, "home_camera")
            take()
        }
        search.setOnClickListener {
            MobclickAgent.b(context, "home_search")
            search()
        }
        crop.setOnClickListener {
            MobclickAgent.b(context, "home_cut")
            val intent = Intent(requireContext(), CropPhotoActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
        replacement.setOnClickListener {
            MobclickAgent.b(context, "home_color")
            val intent = Intent(requireContext(), ReplacementBackgroundActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
        // These two cards are looked up from the fragment's view on each call instead of fields,
        // and use the institute module's R.
        view!!.findViewById<CardView>(com.cymezo.institute.R.id.cv_home_group).setOnClickListener {
            MobclickAgent.b(context, "home_group")
            val intent = Intent(context, CommunityGuidePageActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
        view!!.findViewById<CardView>(com.cymezo.institute.R.id.cv_home_shape).setOnClickListener {
            MobclickAgent.b(context, "home_model")
            val intent = Intent(requireContext(), ShapeCameraActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
        // Taps do nothing without a network or when no jump targets are loaded.
        bannerAd.a(object : OnBannerListener {
            override fun a(position: Int) {
                if (!NetworkUtils.a(requireContext())) {
                    LogUtils.e("未检测到网络")
                    return
                }
                if (mJumpUrlsMsg.isEmpty()) {
                    return
                }
                // A tap on a placeholder page asks the presenter to reload banners; the jump check
                // still runs, but placeholders built by initBanner carry an empty jump so nothing
                // opens.
                val default = errorPath == mImgUrlsMsg[position]
                if (default) {
                    homepagePresenter!!.initBannerData()
                    bannerAd!!.d()
                }
                val url = mJumpUrlsMsg[position]
                if (url.isNotEmpty() && !url.startsWith("page://")) {
                    if (url == "https://cdn.example/html/photoStudio.html") {
                        val intent = Intent(requireContext(), PhaseHallActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    } else if (url.startsWith("http")) {
                        UrlUtils.a(url, requireContext())
                    }
                }
            }
        })
        bannerAd.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                //如果没有指示器，直接返回
                if (indicatorImages.size == 0) {
                    //这里可以考虑传一个值，在使用无指示器模式的时候，有文字的可以让文字跟随
                    return
                }
                // Adding the size before the modulo keeps the index non-negative: with three
                // images, lastPosition 2 and position -1, dot 2 is cleared and dot (−1+3)%3 = 2 is
                // set.
                indicatorImages[(lastPosition + mImgUrlsMsg.size) % mImgUrlsMsg.size].setImageDrawable(
                    mIndicatorUnselected
                )
                indicatorImages[(position + mImgUrlsMsg.size) % mImgUrlsMsg.size].setImageDrawable(
                    mIndicatorSelected
                )
                lastPosition = position

            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    /**
     * Banner data is requested right away and returns later through initBanner.
     */
    override fun initUI(view: View) {
        homepagePresenter = HomepagePresenter(this)
        bannerAd = view.findViewById(R.id.banner_ad)
        indicator = view.findViewById(R.id.ll_indicator)

        setting = view.findViewById(R.id.iv_setting)
        crop = view.findViewById(R.id.cv_home_crop)
        replacement = view.findViewById(R.id.cv_home_replacement)

        take = view.findViewById(R.id.ll_direct_photo_identification)
        search = view.findViewById(R.id.ll_home_search)

        // 请求view需要刷新的数据
        homepagePresenter!!.initBannerData()
    }

    /**
     * The presenter and timer are released before super; the banner call is wrapped so any
     * exception it throws is only logged.
     */
    override fun onDestroy() {
        homepagePresenter?.unSubscribe()
        timer?.cancel()
        timer = null
        super.onDestroy()
        try {
            bannerAd?.d()
            LogUtils.f("onDestroy")
        } catch (e: Exception) {
            LogUtils.f("banner::$e")
        }
    }

    /**
     * Skipped when at most one image is loaded, including a first start before banner data has
     * arrived.
     */
    override fun onStart() {
        super.onStart()
        if (mImgUrlsMsg.size > 1) {
            bannerAd.c()
        }
    }

    /**
     * Runs the banner call before super.onStop, logging rather than rethrowing any exception.
     */
    override fun onStop() {
        try {
            bannerAd?.d()
            LogUtils.f("onStop")
        } catch (e: Exception) {
            LogUtils.f("banner::$e")
        }
        super.onStop()
    }

    override fun setPresenter(presenter: HomepagePresenter) {
        homepagePresenter = presenter
    }

    override fun getViewId(): Int {
        return R.layout.fragment_homepage
    }

    companion object {
        /**
         * One fragment is created under a lock on first access and returned to every caller after
         * that.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            HomepageFragment()
        }
    }
}
