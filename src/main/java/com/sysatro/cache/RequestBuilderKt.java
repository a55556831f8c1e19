package com.sysatro.cache;

import android.graphics.Bitmap;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;

public final class RequestBuilderKt {
    /**
     * Sets value as tag and block as its transformation; when no URL is set, the key generator's
     * output for String.valueOf(value) is used as the URL.
     */
    public static final <T extends ImageRequest.Builder, P> T applyRequest(T builder, P value, Function1<? super P, Bitmap> block) {
        Intrinsics.checkParameterIsNotNull(builder, "receiver$0");
        Intrinsics.checkParameterIsNotNull(block, "block");
        builder.setTag(value);
        builder.setTransformation((Function1)TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 1));
        if(builder.getUrl() == null){
            // A null value becomes the string "null", so all null tags share one URL.
            builder.setUrl(Fetcher.Keys.Generator.DEFAULT.generate(String.valueOf(value)));
        }
        return builder;
    }
}
