package com.cymezo.group.ui.activity

import androidx.lifecycle.Observer

import com.cymezo.institute.model.bean.apiV2.BaseCode
import com.cymezo.institute.util.ToastUtil

class CommunityInfoActivity{

    /**
     *   发送结果：成功或失败时弹出提示
     */
    class SendResultObserver<T> : Observer< BaseCode> {

        /**
         * Only code 200 counts as success. Any other code shows the error toast with the server's
         * error text appended.
         */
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
