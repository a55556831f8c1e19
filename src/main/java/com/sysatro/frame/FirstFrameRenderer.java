/*
 * Renders frame 0 of a sequence into a caller's bitmap, using the same renderFrame call
 * AnimatedDrawable's constructor uses to fill its front buffer.
 */
package com.sysatro.frame;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

public final class FirstFrameRenderer {
   public static final FirstFrameRenderer INSTANCE = new FirstFrameRenderer();

   private FirstFrameRenderer() {
   }

   public final void renderFirstFrame(FrameSequence sequence, Bitmap bitmap) {
      Intrinsics.checkNotNullParameter(sequence, "sequence");
      Intrinsics.checkNotNullParameter(bitmap, "bitmap");
      sequence.getRenderer().renderFrame(0, bitmap, -1);
   }
}
