package com.cymezo.invoice.net.model

/** Every invoice answer: whether it worked, and why not. */
open class BaseResponse(val isSuccess: Boolean = false, val error: String? = null)
