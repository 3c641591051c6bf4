package com.cymezo.IDPhotoVerify.main

import androidx.recyclerview.widget.RecyclerView
import com.cymezo.institute.view.base.BasePresenter
import com.cymezo.IDPhotoVerify.base.BaseView

/**
 * Preview of the ID photo the server made (PreviewActivity): the background colours in a
 * carousel, the print sheet, the verdict, and the ways on (save, print, detail, retake).
 */
class PreviewContract {

    interface IView : BaseView<PreviewPresenter> {
        fun showPrintImage(url: String)
        fun showSpecName(name: String)
        fun showCheckPassedView()
        fun showCheckFailedView()
        /** The main button: save the electronic photo (passed) or take it again (failed). */
        fun showSaveEntry()
        /** The link to the item-by-item result. */
        fun showResultTitle()
        fun setPrintVisibility(visibility: Int)
        fun showPrintEntryOnly()
        fun showPrintEntry()
        fun hidePrintEntry()
        fun closePreview()
    }

    interface Presenter : BasePresenter {
        /** isOn: the beautified pictures (url) or the plain ones (url_nofair). */
        fun changeAdapterData(isOn: Boolean)
        fun needShowCustomDialog()
        fun checkResult()
        fun initRVAdapter(recyclerView: RecyclerView, isOn: Boolean)
        fun composingPic(isOn: Boolean)
        fun payRule()
        fun reMakePic()
        fun quickComposing(isOn: Boolean)
        fun savePhotoWithoutVerify(isOn: Boolean)
        fun savePic(isOn: Boolean)
        fun loadMore()
        fun payOrTakePic(isOn: Boolean)
        fun putCoverBoolean(flag: Boolean)
        fun getCoverBoolean(): Boolean
    }
}
