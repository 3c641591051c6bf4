package com.cymezo.institute.model.bean.apiV2

/**
 * One shared FairLevel built from its no-argument defaults; every reference gets this same object.
 */
val emptyFairLevel = FairLevel()
