package com.cymezo.marry.net.bean

import com.cymezo.institute.model.bean.apiV2.FairLevel

/** Make a wedding photo of upload [key], with the beauty levels of the two faces, [fair] = beautify. */
class RqWeddingTask(val key: String, val fairLevels: List<FairLevel>, val fair: Boolean)
