package com.cymezo.IDPhotoVerify.http

import java.util.concurrent.Executor

/** The executor for calls that run one at a time (see singleExecutor in ScheduleUtilsKt.kt). */
fun getSingleExecutor(): Executor = singleExecutor

/** The executor for calls that may run side by side (see cacheExecutor in ScheduleUtilsKt.kt). */
fun getCacheExecutor(): Executor = cacheExecutor
