/*
 * Body of the create-group request. clone is Object.clone, a shallow copy, so the copy shares
 * info_key and custom_params with the original.
 */
package com.cymezo.group.network.bean

import java.io.Serializable

/** POST OAuth2/organization: a new group (deadline in seconds). */
class RequestCreateCommunityBean : Serializable, Cloneable {
    var organization_name: String = ""
    var count: Int = 0
    var deadline: Long = 0
    var info_key: List<String> = ArrayList()
    var custom_params: CustomParamsSpec = CustomParamsSpec()

    public override fun clone(): Any = super.clone()
}
