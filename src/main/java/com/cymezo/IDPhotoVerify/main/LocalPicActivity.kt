/*
 * Shows the locally stored electronic-photo orders and passes every action to LocalPicPresenter.
 * initUI sets the empty view, and initEvent then creates the presenter, binds the list, loads the
 * orders and wires the choose-all, delete and contact controls. Deleting is two steps: the
 * presenter calls deleteOrders with the chosen ids, and only the dialog's confirm sends them to
 * deleteServerOrders.
 */
package com.cymezo.IDPhotoVerify.main

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.cymezo.IDPhotoVerify.R
import com.cymezo.IDPhotoVerify.base.BaseActivity
import com.cymezo.IDPhotoVerify.main.dialog.DeleteTipDialog
import com.cymezo.IDPhotoVerify.util.LogUtil

/**
 * "My electronic photos": the orders of this phone; a finished one opens its extract page, chosen
 * ones can be deleted.
 */
class LocalPicActivity : BaseActivity(), LocalPicContract.IView {

    private lateinit var localPicPresenter: LocalPicPresenter

    override fun getView(): Int = R.layout.activity_local_photo

    override fun setPresenter(presenter: LocalPicPresenter) {
    }

    override fun initUI() {
        val listView = findViewById<ListView>(R.id.local_pic_list_view)
        listView.emptyView = findViewById(R.id.local_pic_empty)
    }

    override fun initEvent() {
        // The presenter is created here, not through setPresenter. initEvent must therefore run
        // before onStop, which reads this lateinit field.
        localPicPresenter = LocalPicPresenter(this)
        localPicPresenter.initListAdapter(findViewById(R.id.local_pic_list_view))
        localPicPresenter.getOrderList()
        val chooseAll = findViewById<CheckBox>(R.id.local_pic_choose_all)
        // isChecked is read after the click has toggled it, so it is the new state.
        chooseAll.setOnClickListener { localPicPresenter.chooseAll(chooseAll.isChecked) }
        findViewById<TextView>(R.id.local_pic_delete).setOnClickListener { localPicPresenter.deleteSelected() }
        findViewById<TextView>(R.id.local_pic_contact).setOnClickListener { localPicPresenter.callPhone() }
    }

    override fun onStop() {
        super.onStop()
        localPicPresenter.unSubscribe()
    }

    override fun showProgress() {
        showBaseProgress()
    }

    override fun dismissProgress() {
        dismissBaseProgress()
    }

    override fun deleteOrders(list: List<String>) {
        val dialog = DeleteTipDialog.newInstance()
        dialog.setClickListener(object : DeleteTipDialog.CustomDialogListener {
            override fun cancel() {
            }

            override fun commit() {
                // Cancel does nothing, so the chosen orders stay selected.
                localPicPresenter.deleteServerOrders(list)
            }
        })
        dialog.show(supportFragmentManager, "delete_tip")
    }

    /**
     * Lets the presenter keep the choose-all box in line with the selection made item by item.
     */
    override fun updateChooseAll(flag: Boolean) {
        findViewById<CheckBox>(R.id.local_pic_choose_all).isChecked = flag
    }

    override fun startAnimation(view: View) {
        LogUtil.showToast("订单尚未完成")
        // Clearing first restarts the shake if the item is tapped again while it is still moving.
        view.clearAnimation()
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.local_item_shake))
    }
}
