/*
 * Answer to starting a wedding task: the id that queryTask polls.
 */
package com.cymezo.marry.net.bean

import com.cymezo.institute.model.bean.apiV2.BaseCode

class WedTaskId(val task_id: String = "") : BaseCode()
