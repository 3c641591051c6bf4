/*
 * Hosts three tabs, home, orders and customer service, in one fragment container, switched from a
 * bottom navigation bar. Tabs are created on first use with tags "0", "1" and "2", then hidden and
 * shown rather than replaced, so each keeps its state; initUI recovers them by tag after the
 * activity is recreated. initEvent creates the presenter, loads home resources, subscribes, wires
 * the navigation listener, issues the config, specs and notice requests, and may show an
 * announcement dialog. The presenter is unsubscribed in onStop and released in onDestroy.
 */
package com.cymezo.idPhotoVerify.main

import android.graphics.Color
import android.os.Build
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.FragmentTransaction
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import com.cymezo.IDPhotoVerify.R
import com.cymezo.idPhotoVerify.ResourceIds
import com.cymezo.idPhotoVerify.base.BaseActivity
import com.cymezo.idPhotoVerify.data.config.ComposingConfig
import com.cymezo.idPhotoVerify.main.fragment.HomeContractFragment
import com.cymezo.idPhotoVerify.main.fragment.HomeOrderFragment
import com.cymezo.idPhotoVerify.main.fragment.HomepageFragment
import com.cymezo.idPhotoVerify.util.DialogHelper
import com.cymezo.idPhotoVerify.util.LogUtil
import com.cymezo.idPhotoVerify.util.StatusBarUtil
import com.cymezo.idPhotoVerify.view.dialog.CustomDialog

class HomeActivity : BaseActivity(), HomeContract.IView {

    private lateinit var homePresenter: HomePresenter

    private var mHomePageFragment: HomepageFragment? = null
    private var mHomeOrderFragment: HomeOrderFragment? = null
    private var mHomeContactFragment: HomeContractFragment? = null

    override fun setTranslucentStatus() {
        val window = window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //自定义沉浸式
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        // From API 21 the translucent flags are cleared and the bars are coloured directly
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            val decorView = window.decorView
            // These LAYOUT_* flags only let content extend under the status and navigation bars
            // with stable insets; the bars themselves stay visible because no hide flags are set.
            val option = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            decorView.systemUiVisibility = option
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for statusBarColor and
            // navigationBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.BLACK
        }
        // When the device has a navigation bar, the content root is passed to
        // StatusBarUtil.fitContentView.
        if (StatusBarUtil.hasNavigationBar(this)) {
            StatusBarUtil.fitContentView(findViewById<View>(android.R.id.content))
        }
    }

    /**
     * One title per tab, read at the same index as the position passed to switchFragment.
     */
    private val mTitles: Array<String> = arrayOf("", "", "")

    override fun getView(): Int = R.layout.activity_home

    override fun initUI() {
        // After a recreation the fragment manager has restored the tabs added before; they are taken back by tag.
        mHomePageFragment = supportFragmentManager.findFragmentByTag("0") as HomepageFragment?
        mHomeOrderFragment = supportFragmentManager.findFragmentByTag("1") as HomeOrderFragment?
        mHomeContactFragment = supportFragmentManager.findFragmentByTag("2") as HomeContractFragment?
        switchFragment(0)
    }

    override fun initEvent() {

        homePresenter = HomePresenter(this)
        homePresenter.loadHomeResources()
        homePresenter.subscribe()

        // Returning true marks the tapped item as selected; false for any other id leaves the
        // selection unchanged.
        findViewById<BottomNavigationView>(ResourceIds.Id.bottom_bar).setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                return when (item.itemId) {
                    R.id.navigation_home -> {
                        switchFragment(0)
                        return true
                    }
                    R.id.navigation_my_order -> {
                        switchFragment(1)
                        return true
                    }
                    R.id.navigation_customer_service -> {
                        switchFragment(2)
                        return true
                    }
                    else -> {
                        return false
                    }
                }
            }
        })

        homePresenter.requestConfig()
        homePresenter.requestSpecs()
        homePresenter.requestNotice()
        showWindowInfo()
    }

    private fun showWindowInfo() {
        // The dialog appears only when ComposingConfig.isShowWindow() is true, using the stored
        // title and content, and is shown under the tag "show_window".
        val params = ComposingConfig.isShowWindow()
        if (params) {
            val fragment = CustomDialog.newInstance(ComposingConfig.getWindowTitle(), ComposingConfig.getWindowContent(), 8, 1)
            DialogHelper.showDialog(supportFragmentManager, fragment, "show_window")
        }
    }

    /**
     * All existing tabs are hidden first, then the requested one is shown or, if never created,
     * added with its position as tag, all in one transaction so only that tab is visible. For
     * example, a first tap on orders hides home and adds the orders fragment as "1"; tapping home
     * again hides orders and shows home. Any unknown position falls back to the home tab.
     */
    private fun switchFragment(position: Int) {
        val fm = supportFragmentManager
        val transaction: FragmentTransaction = fm.beginTransaction()
        hideFragments(transaction)
        LogUtil.log("" + position)

        when (position) {
            0 -> {
                if (null == mHomePageFragment) {
                    mHomePageFragment = HomepageFragment.newInstance(mTitles[0])
                    transaction.add(R.id.fragment_container, mHomePageFragment!!, "0")
                } else {
                    transaction.show(mHomePageFragment!!)
                }
            }
            1 -> {
                if (null == mHomeOrderFragment) {
                    mHomeOrderFragment = HomeOrderFragment.newInstance(mTitles[1])
                    transaction.add(R.id.fragment_container, mHomeOrderFragment!!, "1")
                } else {
                    transaction.show(mHomeOrderFragment!!)
                }
            }
            2 -> {
                if (null == mHomeContactFragment) {
                    mHomeContactFragment = HomeContractFragment.newInstance(mTitles[2])
                    transaction.add(R.id.fragment_container, mHomeContactFragment!!, "2")
                } else {
                    transaction.show(mHomeContactFragment!!)
                }
            }
            else -> {
                if (null == mHomePageFragment) {
                    mHomePageFragment = HomepageFragment.newInstance(mTitles[0])
                    transaction.add(R.id.fragment_container, mHomePageFragment!!, "0")
                } else {
                    transaction.show(mHomePageFragment!!)
                }
            }
        }
        // commit() schedules the transaction rather than running it at once; committing after the
        // state has been saved throws IllegalStateException.
        transaction.commit()
    }

    /**
     * 隐藏所有的Fragment
     * @param transaction 事务
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        // Null fields are skipped because those tabs have not been created yet.
        if (null != mHomePageFragment) {
            transaction.hide(mHomePageFragment!!)
        }

        if (null != mHomeOrderFragment) {
            transaction.hide(mHomeOrderFragment!!)
        }

        if (null != mHomeContactFragment) {
            transaction.hide(mHomeContactFragment!!)
        }
    }

    override fun setPresenter(presenter: HomePresenter) {
    }

    override fun onStop() {
        super.onStop()

        // Paired with the subscribe call made in initEvent.
        homePresenter.unsubscribe()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases the presenter once, when the activity is destroyed.
        homePresenter.release()
    }

}
