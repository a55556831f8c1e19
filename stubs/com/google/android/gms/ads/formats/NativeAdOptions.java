// Stand-in for AdMob's NativeAdOptions (play-services-ads, not served): options are accepted and not used.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    public static final int ADCHOICES_TOP_LEFT = 0;
    public static final int ADCHOICES_TOP_RIGHT = 1;
    public static final int NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE = 2;

    private NativeAdOptions() {
    }

    public static class Builder {
        /**
         * Both setters ignore their argument in this stub, unlike the SDK's.
         */
        public Builder setMediaAspectRatio(int ratio) {
            return this;
        }

        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
