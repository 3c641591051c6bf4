package com.cymezo.marry.net.bean

/** Order the wedding photo made by task [taskId] from upload [key]. */
class RqCreateSerialNumber(val taskId: String, val key: String)
