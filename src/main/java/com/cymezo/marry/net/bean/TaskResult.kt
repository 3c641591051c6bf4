package com.cymezo.marry.net.bean

import com.cymezo.institute.model.bean.apiV2.BaseCode

/** State of a wedding photo task: code 482 while it is being made, 200 when done, anything else failed. */
class TaskResult(val task_id: String = "") : BaseCode()
