package com.cymezo.marry.net.bean

import com.braviro.FairLevel

/** Make a wedding photo of upload [key], with the beauty levels of the two faces, [fair] = beautify. */
class RqWeddingTask(val key: String, val fairLevels: List<FairLevel>, val fair: Boolean)
