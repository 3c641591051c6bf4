/*
 * View and presenter interfaces for the URL screen; Presenter declares no members.
 */
package talneno.activity

class URLContract{
    interface IView{
        fun loadWebView(url:String)
        fun initWebView()
    }

    interface Presenter

}
