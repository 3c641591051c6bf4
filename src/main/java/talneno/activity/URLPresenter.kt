/*
 * Reads the launching activity's url extra and has the view set up its WebView, then load it.
 */
package talneno.activity

import androidx.fragment.app.FragmentActivity

class URLPresenter(val mView: URLContract.IView): URLContract.Presenter {

    private var webUrl:String? = null

    init {

        webUrl = (mView as FragmentActivity).intent.getStringExtra("url")
        mView.initWebView()
        // Throws when the extra is absent.
        mView.loadWebView(webUrl!!)
    }

}
