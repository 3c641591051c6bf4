/*
 * Home screen fragment that shows a banner carousel, a hot-spec list and shortcut entries to
 * several tools. `initUI` creates a `HomePresenter`, binds the adapters to the backing lists and
 * then asks for the specs and the banner. The presenter answers through `onLoadHotSpec` and
 * `onLoadBanner`, which refill the data and refresh the views. `initEvent` attaches click handlers
 * that log a Umeng event and start the matching activity. `onDestroy` unsubscribes the presenter.
 */
package com.cymezo.institute.view.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.cymezo.group.ui.activity.GuidePageActivity
import com.cymezo.institute.R
import com.cymezo.institute.model.bean.apiV2.AdverBean
import com.cymezo.institute.model.bean.apiV2.SpecInfoBean
import com.cymezo.institute.util.jumpTo
import com.cymezo.institute.view.activity.CropHomeActivity
import com.cymezo.institute.view.activity.NewCameraActivity
import com.cymezo.institute.view.activity.PhaseHallActivity
import com.cymezo.institute.view.activity.ReplaceBackgroundHomeActivity
import com.cymezo.institute.view.activity.SearchActivity
import com.cymezo.institute.view.activity.SettingActivity
import com.cymezo.institute.view.activity.WebPageActivity
import com.cymezo.institute.view.adapter.HotSpecAdapter
import com.cymezo.institute.view.adapter.baseAdapter.OnItemClickListener
import com.cymezo.institute.view.base.BaseFragment
import com.cymezo.marry.ui.activity.MarryCameraActivity
import com.cymezo.shape.ui.activity.ShapeCameraActivity
import com.umeng.analytics.MobclickAgent
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.transformer.DepthPageTransformer

import java.io.Serializable

class HomeFragment : BaseFragment(), HomeContract.IView {

    /**
     * Shared by `HotSpecAdapter` and the click listener, which reads it by position. Its order
     * must therefore match what the list shows.
     */
    private val hotSpecs = mutableListOf<SpecInfoBean>()
    private val adList = mutableListOf<AdverBean.Result>()
    /**
     * Nullable because it is only created in `initUI` or supplied through `setPresenter`.
     */
    private var presenter: HomeContract.Presenter? = null
    private val bannerAdapter = object : BannerImageAdapter<AdverBean.Result>(adList) {
        override fun onBindView(
            holder: BannerImageHolder,
            data: AdverBean.Result,
            position: Int,
            size: Int
        ) {
            // Each banner image is loaded by Glide with its corners rounded to a radius of 30 px.
            Glide.with(holder.itemView).load(data.img_url).apply(RequestOptions.bitmapTransform(RoundedCorners(30)))
                .into(holder.imageView)
        }
    }
    private val specClickListener = object : OnItemClickListener<SpecInfoBean> {
        override fun onItemClick(view: View, position: Int, item: SpecInfoBean) {
            // The event id is built from `spec_id`: a `spec_id` of 5 gives "B_5", and a missing
            // `photo_params` gives "B_null".
            MobclickAgent.onEvent(context, "B_${item.photo_params?.spec_id}")
            // Matches the entry that `onLoadHotSpec` inserts, which is sent to a separate camera
            // screen.
            if (item.photo_params?.spec_name == "结婚照") {
                activity?.jumpTo(MarryCameraActivity::class.java)
            } else {
                // Throws if the fragment is no longer attached to an activity.
                val intent = Intent(activity!!, NewCameraActivity::class.java)
                intent.putExtra("fromWhere", "search")
                // Takes the spec from `hotSpecs` by position rather than using `item`.
                intent.putExtra("specInfo", hotSpecs[position] as Serializable)
                startActivity(intent)
            }
        }
    }


    override fun getViewId(): Int {
        return R.layout.fragment_home
    }

    override fun initUI(view: View) {
        // Created first, because the requests at the end of this method go through it.
        presenter = HomePresenter(this)
        //首页顶部轮播图
        requireView()
            .findViewById<Banner<AdverBean.Result, BannerImageAdapter<AdverBean.Result>>>(R.id.banner)
            .addBannerLifecycleObserver(this)
            .setStartPosition(0)
            .setAdapter(bannerAdapter)
            .setIndicator(CircleIndicator(requireContext()))
        // Looks the banner up a second time only to set its page transformer.
        requireView()
            .findViewById<Banner<AdverBean.Result, BannerImageAdapter<AdverBean.Result>>>(R.id.banner)
            .setPageTransformer(DepthPageTransformer())
        //热门规格
        context?.run {
            // Inside `run`, `this` is the non-null context, so the adapter is installed only while
            // one exists.
            requireView().findViewById<RecyclerView>(R.id.rvHotSpec)
                .adapter = HotSpecAdapter(this, hotSpecs).apply {
                setOnItemClickListener(specClickListener)
            }
        }
        //获取热门规格
        presenter?.getHotSpec()
        //获取轮播图
        presenter?.getBanner()
    }

    /**
     * Each shortcut logs its own Umeng event id before opening its screen in a new task.
     */
    override fun initEvent() {
        requireView().findViewById<LinearLayout>(R.id.layoutCollect).setOnClickListener {
            MobclickAgent.onEvent(this.context, "B_home_group")
            startActivity(Intent(context, GuidePageActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }

        requireView().findViewById<LinearLayout>(R.id.layoutChangeBackground).setOnClickListener {
            MobclickAgent.onEvent(this.context, "B_home_color")
            startActivity(
                Intent(
                    requireContext(),
                    ReplaceBackgroundHomeActivity::class.java
                ).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
        }

        requireView().findViewById<LinearLayout>(R.id.layoutCrop).setOnClickListener {
            MobclickAgent.onEvent(this.context, "B_home_cut")
            startActivity(Intent(requireContext(), CropHomeActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }

        requireView().findViewById<LinearLayout>(R.id.layoutShape).setOnClickListener {
            MobclickAgent.onEvent(this.context, "B_home_model")
            startActivity(Intent(requireContext(), ShapeCameraActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }

        requireView().findViewById<View>(R.id.searchLayout).setOnClickListener {
            MobclickAgent.onEvent(this.context, "B_home_search")
            // Opens search with `search_switch` set to 1, started through the context rather than
            // the fragment.
            val intent = Intent(context, SearchActivity::class.java)
            intent.putExtra("search_switch", 1)
            requireContext().startActivity(intent)
        }

        // Unlike the other entries, settings logs no analytics event.
        requireView().findViewById<ImageView>(R.id.iv_setting).setOnClickListener {
            startActivity(Intent(requireContext(), SettingActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }

        // Routes a banner tap by its `jump_url`.
        requireView()
            .findViewById<Banner<AdverBean.Result, BannerImageAdapter<AdverBean.Result>>>(R.id.banner)
            .setOnBannerListener(OnBannerListener<AdverBean.Result> { data, _ ->
                when (data) {
                    is AdverBean.Result -> {
                        // One fixed address opens `PhaseHallActivity` directly. Other links
                        // starting with "http" open in `WebPageActivity` under the "url" extra,
                        // and any other value is ignored.
                        if (data.jump_url == "https://photostudio.example/") {
                            activity?.run {
                                startActivity(Intent(this, PhaseHallActivity::class.java))
                            }
                        } else if (data.jump_url.startsWith("http")) {
                            startActivity(
                                Intent(requireActivity(), WebPageActivity::class.java)
                                    .putExtra("url", data.jump_url)
                            )
                        }
                    }
                }
            })
    }

    override fun onLoadBanner(banner: AdverBean?) {
        // Returns early when either the bean or its `result` is null, leaving the current banner
        // in place.
        val result = banner?.result ?: return
        // `view` is null after the view is destroyed, so late callbacks do nothing.
        view
            ?.findViewById<Banner<AdverBean.Result, BannerImageAdapter<AdverBean.Result>>>(R.id.banner)
            ?.adapter?.setDatas(result)
        view
            ?.findViewById<Banner<AdverBean.Result, BannerImageAdapter<AdverBean.Result>>>(R.id.banner)
            ?.adapter?.notifyDataSetChanged()
    }

    override fun onLoadHotSpec(spec: List<SpecInfoBean>?) {
        // A null or empty reply keeps the previous list.
        if (spec.isNullOrEmpty()) return
        hotSpecs.clear()
        hotSpecs.addAll(spec)
        // Inserts a local wedding-photo spec at index 1. For example, server specs A, B, C become
        // A, wedding, B, C. Index 1 is always valid here because the list holds at least one item.
        hotSpecs.add(1, SpecInfoBean().apply {
            photo_params = SpecInfoBean.PhotoParams().apply {
                is_print = true
                spec_name = "结婚照"
                px_size = listOf("626", "413")
                mm_size = listOf("53", "35")
                format = "jpg"
            }
        })
        // Refreshes the whole list, since items are replaced and also inserted.
        view?.findViewById<RecyclerView>(R.id.rvHotSpec)?.adapter?.notifyDataSetChanged()
    }

    override fun setPresenter(presenter: HomePresenter) {
        this.presenter = presenter
    }

    override fun onDestroy() {
        // Disposes pending requests before the fragment is torn down.
        this.presenter?.unSubscribe()
        super.onDestroy()
    }
}
