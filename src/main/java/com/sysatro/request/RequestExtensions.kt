/*
 * Kotlin extensions that forward to the static helpers with the receiver as first argument. Each
 * returns the same request type T, so calls chain without casts.
 */
package com.sysatro.request

import com.sysatro.async.BusyTask.BusyTaskBuilder
import com.sysatro.for_.request.BaseRequest
import com.sysatro.for_.request.RequestExtensionsKt
import com.sysatro.lifecycle.Lifecycle

// The request helpers of for_.request.RequestExtensionsKt as Kotlin extensions.

fun <T : BaseRequest> T.lightThread(): T = RequestExtensionsKt.lightThread(this)

fun <T : BaseRequest> T.mainThread(): T = RequestExtensionsKt.mainThread(this)

fun <T : BaseRequest> T.logicThread(): T = RequestExtensionsKt.logicThread(this)

fun <T : BaseRequest> T.configure(block: (BusyTaskBuilder) -> BusyTaskBuilder): T =
    RequestExtensionsKt.configure(this, block)

fun <T : BaseRequest> T.bindLifecycle(lifecycle: Lifecycle): T = RequestExtensionsKt.bindLifecycle(this, lifecycle)

fun <T : BaseRequest> T.postTask(): T = RequestExtensionsKt.postTask(this)
