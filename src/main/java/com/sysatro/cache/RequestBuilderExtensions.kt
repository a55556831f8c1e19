@file:JvmName("RequestBuilderExtensions")

package com.sysatro.cache

import android.graphics.Bitmap

/** RequestBuilderKt.applyRequest as a Kotlin extension. */
fun <T : ImageRequest.Builder, P> T.applyRequest(value: P, block: (P) -> Bitmap?): T =
    RequestBuilderKt.applyRequest(this, value, block)
