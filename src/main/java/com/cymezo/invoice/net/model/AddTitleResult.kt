package com.cymezo.invoice.net.model

/** Answer to adding a title: the new title's id. */
class AddTitleResult(val rise_id: Int = 0) : BaseResponse()
