package com.cymezo.institute.view.activity

import com.cymezo.institute.http.HttpFactory
import com.cymezo.institute.model.bean.apiV2.SearchSpecIdBean
import com.cymezo.institute.model.bean.apiV2.SpecsGroupBean
import com.cymezo.institute.util.NetworkUtil
import com.cymezo.institute.util.ToastUtil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Loads what the photo editor needs besides the manufacture tasks: the detail of a spec, the spec
 * groups and the clothes list. A failed spec load rolls the editor back to the photo shown.
 */
class ManufacturePresenter(private val mView: ManufactureContract.IView) : ManufactureContract.Presenter {

    private val mContext = mView as ManufactureActivity
    private val mCompositeDisposable = CompositeDisposable()

    override fun getSpecDetail(specId: Int) {
        if (!NetworkUtil.isConnected(mContext)) {
            mView.dismissDialog()
            mView.manufactureFail()
            ToastUtil.showWarning("未检测到网络")
            return
        }
        mCompositeDisposable.add(specDetail(specId, mView::saveSpecInfo) {
            mView.dismissDialog()
            mView.manufactureFail()
        })
    }

    override fun getSpecGroupDetail() {
        mCompositeDisposable.add(specsGroup(mView::saveSpecsGroupInfo, mView::dismissDialog))
    }

    override fun getClothesList() {
        mCompositeDisposable.add(HttpFactory.getClothes(Consumer {
            if (it.code == 200 && !it.data.isNullOrEmpty()) {
                mView.saveClothesListInfo(it)
            } else {
                ToastUtil.showError("获取服装列表失败 ${it.error ?: ""}")
            }
        }, Consumer {
            ToastUtil.showError("获取服装列表失败，请稍后重试")
        }))
    }

    override fun subscribe() {
    }

    override fun unSubscribe() {
        mCompositeDisposable.clear()
    }
}

/** The spec detail, for this editor and the camera; fail runs before the error is shown. */
internal fun specDetail(specId: Int, save: (SearchSpecIdBean) -> Unit, fail: () -> Unit): Disposable =
    HttpFactory.getSpecInfo(specId, Consumer {
        if (it.code == 200 && it.result?.photo_params != null) {
            save(it)
        } else {
            fail()
            ToastUtil.showError("获取规格信息失败 ${it.error ?: ""}")
        }
    }, Consumer {
        fail()
        ToastUtil.showError("获取规格信息失败，请稍后重试")
    })

/** The spec groups, for this editor and the camera; a failure closes the dialog. */
internal fun specsGroup(save: (SpecsGroupBean) -> Unit, dismiss: () -> Unit): Disposable =
    HttpFactory.getSpecsGroup(Consumer {
        if (it.code == 200 && !it.result.isNullOrEmpty()) {
            save(it)
        } else {
            dismiss()
            ToastUtil.showError("获取规格列表失败 ${it.error ?: ""}")
        }
    }, Consumer {
        dismiss()
        ToastUtil.showError("获取规格列表失败，请稍后重试")
    })
