/*
 * Shows a full-screen preview of a picture loaded from a URL, sized from a width and height pair
 * passed in the launching intent. startAction packs the URL and the size list into extras, and
 * initUI reads them back. initUI then fixes the image view at 206dp wide, scales its height by the
 * picture's ratio, places it 90dp from the top and loads the bitmap through Glide. Tapping the
 * exit text or the container closes the screen with no animation. Views are found through a lazily
 * created id-to-view map.
 */
package com.cymezo.idPhotoVerify.main

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cymezo.IDPhotoVerify.R
import com.bumptech.glide.GenericTransitionOptions
import com.cymezo.IDPhotoVerify.base.BaseActivity
import com.cymezo.IDPhotoVerify.util.DisplayUtil as DensityUtil

class PreviewPictureActivity : BaseActivity() {

    companion object {
        /**
         * The list is read as width at index 0 and height at index 1, so it needs at least two
         * entries or initUI throws.
         */
        fun startAction(context: Context, url: String, integers: ArrayList<Int>) {
            val intent = Intent()
            intent.setClass(context, PreviewPictureActivity::class.java)
            intent.putExtra("picture_url", url)
            intent.putIntegerArrayListExtra("size", integers)
            context.startActivity(intent)
        }
    }

    private var pictureUrl: String?= null
    private var sizes: ArrayList<Int>?= null
    private fun getIntentData(){
        pictureUrl = intent.getStringExtra("picture_url")
        sizes = intent.getIntegerArrayListExtra("size")
    }

    private var finalHeight = 0
    private var finalWidth = 0
    private var needCalculate = true
    override fun initUI() {
        getIntentData()
        var width = DensityUtil.dp2px(this,206)
        // The height-to-width ratio is computed in floats so it is not truncated. For example,
        // sizes [300, 400] give 1.333, so the view's height becomes four thirds of the 206dp width
        // in pixels.
        var height = sizes!![1].toFloat() / sizes!![0].toFloat()
        finalHeight = (width*height).toInt()
        finalWidth = width
        (getCachedView(R.id.iv_preview_small_picture_tip) as ImageView).visibility = View.GONE
        needCalculate = false

        val invitationParams = RelativeLayout.LayoutParams(finalWidth,finalHeight)
        invitationParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        invitationParams.topMargin = DensityUtil.dp2px(this,90)
        (getCachedView(R.id.iv_preview_picture) as ImageView).layoutParams = invitationParams
        // With memory caching skipped and disk caching off, each opening loads the picture from
        // the URL again instead of showing a stored copy.
        com.bumptech.glide.Glide.with(this)
                .asBitmap()
                .load(pictureUrl)
                .transition(GenericTransitionOptions.with(R.anim.original_preview_anim))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(getCachedView(R.id.iv_preview_picture) as ImageView)
        (getCachedView(R.id.tv_original_picture_exit) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        (getCachedView(R.id.rl_preview_container) as RelativeLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Passing 0 for both animations removes the default close transition, so the preview
        // disappears at once.
        overridePendingTransition(0, 0)
    }

    override fun initStatus() {
        setFullScreen()
    }

    /**
     * requestWindowFeature only takes effect before the content view is set, so this must run
     * before the layout is inflated.
     */
    private fun setFullScreen(){
        // 去掉Activity上面的状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun getView(): Int {
        return R.layout.activity_preview_picture
    }

    override fun initEvent() {
    }

    private var viewCache12: HashMap<Int, View?>? = null

    /**
     * A view that is not found is stored as null, but it is looked up again on the next call,
     * because a null value counts as missing.
     */
    override fun getCachedView(id: Int): View? {
        if (viewCache12 == null) viewCache12 = HashMap();
        var view = viewCache12!!.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache12!!.put(id, view);
        }
        return view;
    }

    /**
     * After the map is emptied, later getCachedView calls run findViewById again.
     */
    override fun clearViewCache() {
        if (viewCache12 != null) viewCache12!!.clear();
    }

}
