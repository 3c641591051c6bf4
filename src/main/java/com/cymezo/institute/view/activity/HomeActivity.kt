/*
 * Hosts the three main tabs in a swipe-disabled ViewPager2 driven by a bottom navigation bar, and
 * asks for privacy consent while none is stored. initUI links pager and menu both ways: a menu tap
 * moves the pager and sets the status bar color, and a page change checks the matching menu item.
 * initEvent creates the HomePresenter, which prepares the folder, online config and server prices,
 * and onDestroy releases it.
 */
package com.cymezo.institute.view.activity

import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.cymezo.institute.R
import com.cymezo.institute.util.StatusBarUtil
import com.cymezo.institute.util.ToastUtil
import com.cymezo.institute.util.UserPrefs
import com.cymezo.institute.view.base.BaseActivity
import com.cymezo.institute.view.dialog.PrivacyDialog
import com.cymezo.institute.view.dialog.open
import com.cymezo.institute.view.fragment.HomeContractFragment
import com.cymezo.institute.view.fragment.HomeFragment
import com.cymezo.institute.view.fragment.HomeOrderListFragment
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : BaseActivity(), HomeContract.IView {

    // Each fragment is created once with the activity and the adapter returns these same objects;
    // index 0 is home, 1 the order list and 2 the contract page, matching the pager positions used
    // below.
    private val fragments = arrayOf<Fragment>(
        HomeFragment(),
        HomeOrderListFragment(),
        HomeContractFragment()
    )

    private var privacyDialog: PrivacyDialog? = null

    private fun showPrivacyDialog() {
        privacyDialog = PrivacyDialog(this)
        privacyDialog?.setOnPrivacyClickListener(object : PrivacyDialog.OnPrivacyClickListener {
            override fun agree() {
                // Consent is recorded through UserPrefs; initUI shows this dialog only while
                // privacyAgreement is null or empty.
                UserPrefs(this@HomeActivity).agreePrivacy()
            }

            override fun disagree() {
                // Disagreeing only shows a warning and stores nothing.
                ToastUtil.instance.showWarning("您需同意后，才能继续使用证件照服务!")
            }

            override fun url() {
                val mIntent = Intent(this@HomeActivity, WebPageActivity::class.java).apply {
                    this.putExtra("PRIVACY_URL", true)
                }
                this@HomeActivity.startActivity(mIntent)
            }
        })
        privacyDialog?.open(false)
    }


    // Each branch jumps without smooth scrolling and returns true so the bar marks the item
    // selected; an unknown id falls through to false and the selection stays as it was.
    private val mOnNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_home -> {
                    findViewById<ViewPager2>(R.id.view_pager_container).setCurrentItem(0, false)
                    window.statusBarColor = ContextCompat.getColor(this, R.color.pageBlackBackgroundColor)
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_my_order -> {
                    findViewById<ViewPager2>(R.id.view_pager_container).setCurrentItem(1, false)
                    window.statusBarColor = ContextCompat.getColor(this, R.color.pageBlackBackgroundColor)
                    return@OnNavigationItemSelectedListener true
                }
                R.id.navigation_customer_service -> {
                    findViewById<ViewPager2>(R.id.view_pager_container).setCurrentItem(2, false)
                    window.statusBarColor = ContextCompat.getColor(this, R.color.toolBarColor)
                    return@OnNavigationItemSelectedListener true
                }
            }
            false
        }

    fun go2orderList() {
        // Returns early once the activity is destroyed, before any view lookup.
        if (this.isDestroyed) {
            return
        }

        val navigationView = findViewById<View>(R.id.bottom_bar) as BottomNavigationView

        // Setting selectedItemId invokes the selection listener, which also sets the status bar
        // color; the pager is then moved to page 1 directly as well.
        navigationView.selectedItemId = R.id.navigation_my_order
        findViewById<ViewPager2>(R.id.view_pager_container).setCurrentItem(1, false)
    }

    // The presenter is created here, so homePresenter is usable only after initEvent has run;
    // onDestroy relies on it.
    override fun initEvent() {
        homePresenter = HomePresenter(this)
        homePresenter.initFolder()
        homePresenter.subscribe()
        homePresenter.defaultPrice()
    }

    override fun initUI() {
        val vp2: ViewPager2 = findViewById(R.id.view_pager_container)
        vp2.adapter = object : FragmentStateAdapter(supportFragmentManager, lifecycle) {
            override fun getItemCount(): Int {
                return fragments.size
            }

            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }
        }
        // With swiping disabled, pages change only through the navigation bar or go2orderList.
        vp2.isUserInputEnabled = false

        val navigationView = findViewById<View>(R.id.bottom_bar) as BottomNavigationView
        navigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        findViewById<ViewPager2>(R.id.view_pager_container).registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Page position is used directly as the menu index, so the fragment order must
                    // match the menu item order.
                    bottom_bar.menu.getItem(position).isChecked = true
                }
            })
        window.statusBarColor = ContextCompat.getColor(this, R.color.pageBlackBackgroundColor)
        StatusBarUtil.instance.setNavigationBarColor(this, R.color.navBackgroundColor)
        if ((UserPrefs(this).privacyAgreement == null) || (UserPrefs(this).privacyAgreement == "")) {
            showPrivacyDialog()
        }
    }

    override fun getView(): Int {
        return R.layout.activity_home
    }

    private lateinit var homePresenter: HomePresenter
    // Left empty: the presenter is built in initEvent rather than passed in through this callback.
    override fun setPresenter(presenter: HomePresenter) {
    }

    override fun onDestroy() {
        // Detaches the online-config listener and disposes pending requests before the base class
        // tears down.
        homePresenter.removeOnlineConfigAgent()
        super.onDestroy()
    }
}
