package com.sysatro.frame;

import android.graphics.Bitmap;

import if_.byte_.if_.Intrinsics;

public final class FirstFrameRenderer {
   public static final FirstFrameRenderer INSTANCE = new FirstFrameRenderer();

   private FirstFrameRenderer() {
   }

   public final void renderFirstFrame(FrameSequence sequence, Bitmap bitmap) {
      Intrinsics.long__3(sequence, "sequence");
      Intrinsics.long__3(bitmap, "bitmap");
      // Renders frame 0 into the caller's bitmap with -1 as the third argument, as
      // AnimatedDrawable's constructor does.
      sequence.getRenderer().renderFrame(0, bitmap, -1);
   }
}
