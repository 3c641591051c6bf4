package com.cymezo.group.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import androidx.activity.ComponentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.cymezo.group.service.ClipDataService
import com.cymezo.group.ui.uiModel.CommunityListViewModel
import com.cymezo.group.ui.uiModel.UpImageViewModel
import com.cymezo.institute.model.bean.apiV2.BaseCode
import com.cymezo.institute.util.ToastUtil

class CommunityListActivity : ComponentActivity(){

    private var shareCode : String? =  null

    private var clipDataBinder : ClipDataService.ClipDataBinder? = null

    private val model : CommunityListViewModel by lazy {
        ViewModelProvider(this).get(CommunityListViewModel::class.java)
    }

    private val mUpImageViewModel : UpImageViewModel by lazy{
        ViewModelProvider(this).get(UpImageViewModel::class.java)
    }

    /**
     * Listening starts only once the service binder arrives, and stops when the service
     * disconnects.
     */
    private val clipDataServiceConnection = object : ServiceConnection {


        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            ToastUtil.log("onServiceConnected：：componentName：：" + componentName)
            // The cast expects the bound service to return its own ClipDataBinder. Any other
            // binder throws ClassCastException.
            clipDataBinder = iBinder as ClipDataService.ClipDataBinder
            clipDataBinder?.setOnClipboardListener(object : ClipDataService.OnClipboardListener {
                override fun onClipboardListener(clipData: String) {
                    shareCode = clipData
                    // The clipboard text is already kept in shareCode, so emptying the clipboard
                    // below does not lose it.
                    val clipboard =  getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // 读取后清空剪贴板，再按读取到的内容查询社区详情
                     clipboard.setPrimaryClip(ClipData.newPlainText("", ""))
                    model.getViewCommunityDetails(clipData)
                }

            })

            // The listener is attached before listening starts, so the first clipboard event
            // already has a receiver.
            clipDataBinder?.startListening()

        }

        override fun onServiceDisconnected(componentName: ComponentName) {
            // clipDataBinder is not cleared here, so it still refers to the disconnected binder.
            clipDataBinder?.stopListening()
            ToastUtil.log("onServiceDisconnected：：componentName：：" + componentName)
        }

    }

    /**
     *   发送结果：成功或失败时弹出提示
     */
    class SendResultObserver<T> : Observer< BaseCode> {

        override fun onChanged(code: BaseCode) {
            val sendCodeResult = code.code == 200
            if (sendCodeResult){
                ToastUtil.showSuccess("已打包发送到邮箱！")
            }else{
                ToastUtil.showError("发送失败！:${code.error}")
            }
        }
    }

}
