/*
 * Holds the details of one print order and extends BaseBean. Some getters derive display text
 * instead of returning the stored value. print_number gains a "版" suffix, price comes from
 * print_type, and express_status turns a status code into shipped or not-shipped text. An empty
 * constructor and an all-fields constructor are provided.
 */
package com.cymezo.IDPhotoVerify.model

import android.text.TextUtils
import com.cymezo.IDPhotoVerify.model.bean.base.BaseBean

class OrderDetail : BaseBean {

    var result: String? = null
    var serial_number: String? = null
    var print_number: String? = null
        get() = field!! + "版"

    var orderVersion: String = "1版"
    /**
     * The getter ignores whatever was stored: print_type 2 gives "30", and 1 or any other value
     * gives "15".
     */
    var price: String? = null
        get() = if (print_type == 1)
            "15"
        else if (print_type ==2)
            "30"
        else "15"

    var order_id: String? = null
    var consignee_name: String? = null
    var consignee_phone: String? = null
    var consignee_addr: String? = null
    var print_type: Int = 0
    /**
     * Only "1" reads as "已发货"; null, "0" and any other code read as "未发货".
     */
    var express_status: String? = null
        get() = if (field == null) {
            "未发货"
        } else {
            if (field == "1")
                "已发货"
            else if (field == "0")
                "未发货"
            else
                "未发货"
        }

    var express_company: String? = null
    var express_number: String? = null

    constructor()

    /**
     * True when express_company is null or empty.
     */
    val isDelivery_companyEmpty: Boolean
        get() = TextUtils.isEmpty(express_company)

    val isDelivery_numberEmpty: Boolean
        get() = TextUtils.isEmpty(express_number)

    /**
     * The delivery_* parameters fill the express_* fields, and the price argument is stored, but
     * reads still come from print_type.
     */
    constructor(orderVersion: String, price: String, order_id: String, consignee_name: String, consignee_phone: String, consignee_addr: String, print_type: Int, delivery_state: String, delivery_company: String, delivery_number: String) {
        this.orderVersion = orderVersion
        this.price = price
        this.order_id = order_id
        this.consignee_name = consignee_name
        this.consignee_phone = consignee_phone
        this.consignee_addr = consignee_addr
        this.print_type = print_type
        this.express_status = delivery_state
        this.express_company = delivery_company
        this.express_number = delivery_number
    }
}
