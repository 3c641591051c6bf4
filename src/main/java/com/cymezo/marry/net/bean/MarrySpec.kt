package com.cymezo.marry.net.bean

import com.cymezo.institute.model.bean.apiV2.BaseCode
import com.cymezo.institute.model.bean.apiV2.SpecInfoBean

/** The wedding photo spec. */
class MarrySpec(val result: SpecInfoBean? = null) : BaseCode()
