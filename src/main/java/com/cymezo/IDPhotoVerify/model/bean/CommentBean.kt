/*
 * Carries one integer control status on top of the base bean and prints it in toString.
 */
package com.cymezo.IDPhotoVerify.model.bean

import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean

class CommentBean(var control_status: Int) : BaseBean() {


    override fun toString(): String {
        return "CommentBean{" +
                "control_status=" + control_status +
                '}'.toString()
    }
}
