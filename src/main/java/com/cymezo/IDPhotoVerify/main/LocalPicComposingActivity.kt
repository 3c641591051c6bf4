/*
 * Shows the locally stored print orders and passes each action to LocalPicComposingPresenter.
 * initEvent creates the presenter, binds the list and loads the orders using the current check-all
 * state. The presenter then drives the screen through the show and hide methods: the commit
 * button, the selection bar, the check-all box and the price text. The presenter's subscriptions
 * are released in onDestroy.
 */
package com.cymezo.IDPhotoVerify.main

import android.text.Spanned
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.base.BaseActivity

/**
 * "My print orders": the print orders of this phone; paid ones open their detail, unpaid ones can
 * be chosen and paid together (2 prints 70%, 3 prints 65%, 4 or more 60%).
 */
class LocalPicComposingActivity : BaseActivity(), LocalPicComposingContract.IView {

    private lateinit var localPicComposingPresenter: LocalPicComposingPresenter

    override fun getView(): Int = R.layout.activity_local_print_order

    override fun setPresenter(presenter: LocalPicComposingPresenter) {
    }

    override fun initUI() {
        findViewById<ListView>(R.id.local_print_list_view).emptyView = findViewById(R.id.local_print_empty)
    }

    override fun initEvent() {
        localPicComposingPresenter = LocalPicComposingPresenter(this)
        localPicComposingPresenter.initListAdapter(findViewById(R.id.local_print_list_view))
        val checkAll = findViewById<CheckBox>(R.id.local_print_check_all)
        // The initial check-all state goes into the first load, so the list can start already
        // selected.
        localPicComposingPresenter.getOrderList(checkAll.isChecked)
        checkAll.setOnClickListener { localPicComposingPresenter.chooseAll(checkAll.isChecked) }
        findViewById<Button>(R.id.local_print_commit).setOnClickListener { localPicComposingPresenter.commitOrder() }
        findViewById<TextView>(R.id.local_print_contact).setOnClickListener { localPicComposingPresenter.callPhone() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribes only when the screen is destroyed, so requests keep running while it is
        // stopped in the background.
        localPicComposingPresenter.unSubscribe()
    }

    override fun showLoading() {
        showBaseProgress()
    }

    override fun hideLoading() {
        dismissBaseProgress()
    }

    override fun hideCommitButton() {
        findViewById<Button>(R.id.local_print_commit).visibility = View.GONE
    }

    override fun showCommitButton() {
        findViewById<Button>(R.id.local_print_commit).visibility = View.VISIBLE
    }

    /**
     * Hides only the selection bar. The ListView shows its empty view by itself when the adapter
     * has no items.
     */
    override fun showEmptyView() {
        findViewById<View>(R.id.local_print_selection_bar).visibility = View.GONE
    }

    override fun showSelectionBar() {
        findViewById<View>(R.id.local_print_selection_bar).visibility = View.VISIBLE
    }

    override fun setCheckAllState(checked: Boolean) {
        findViewById<CheckBox>(R.id.local_print_check_all).isChecked = checked
    }

    /**
     * The price arrives already styled as a Spanned, so this screen does no formatting of its own.
     */
    override fun setPriceText(text: Spanned) {
        findViewById<TextView>(R.id.local_print_price).text = text
    }

    /**
     * Only the shake is played here; any message has to come from the presenter.
     */
    override fun startAnimation(view: View) {
        view.clearAnimation()
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.local_item_shake))
    }
}
