/*
 * Offers a fluent builder for share requests and a fixed array of package names. ShareBuilder
 * gathers the share fields, and build copies them into a new ShareInfo. share then builds a
 * ShareInfo and shows it in a ShareDialog created with the builder's context.
 */
package zentetro.norvitix.video.downloader.share;

import android.content.Context;
import android.graphics.Bitmap;

public final class ShareManager {

    /**
     * The single entry point; ShareHelperCompanion has a private constructor, so this is its only
     * instance.
     */
    public static final ShareHelperCompanion COMPANION = new ShareHelperCompanion();

    public static String defaultText = "";
    private static final String[] sharePackages = new String[] {
            "com.tencent.pengyouquan",
            "com.tencent.mm",
            "com.qzone", "com.tencent.mobileqq", "com.sina.weibo"
    };

    public static final class ShareHelperCompanion {
        private ShareHelperCompanion() {
        }

        /**
         * Returns the static array itself, so a change made by a caller is seen by every later
         * reader.
         */
        public final String[] getSharePackages() {
            return sharePackages;
        }

        public final ShareBuilder builder(Context context) {
            return new ShareBuilder(context);
        }
    }

    public static final class ShareBuilder {

        private String url;
        private String title;
        private String description;
        private String imagePath;
        private Bitmap bitmap;
        /**
         * The share mode handed to ShareInfo; it stays 0 unless setBitmap receives a non-null
         * bitmap.
         */
        private int flags;
        private int type;
        private boolean forceChooser;
        private final Context context;

        public final ShareBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public final ShareBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public final ShareBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public final ShareBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public final ShareBuilder setBitmap(Bitmap bitmap) {
            if (bitmap != null) {
                // A non-null bitmap sets the share mode to 1003; a later call with null clears the
                // bitmap but keeps that mode.
                this.flags = 1003;
            }
            this.bitmap = bitmap;
            return this;
        }

        public final ShareBuilder setForceChooser(boolean forceChooser) {
            this.forceChooser = forceChooser;
            return this;
        }

        /**
         * Each call makes a fresh ShareInfo, so one builder can produce several; forceChooser is
         * stored as the selected flag and flags as the share mode.
         */
        public final ShareInfo build() {
            ShareInfo shareInfo;
            shareInfo = new ShareInfo();
            shareInfo.setTitle(title);
            shareInfo.setUrl(url);
            shareInfo.setDescription(description);
            shareInfo.setSelected(forceChooser);
            shareInfo.setImageUrl(imagePath);
            shareInfo.setType(type);
            shareInfo.setShareMode(flags);
            shareInfo.setBitmap(bitmap);
            return shareInfo;
        }

        /**
         * Builds and shows at once, so every setter must be called before this.
         */
        public final void share() {
            ShareInfo shareInfo = build();
            new ShareDialog(context, shareInfo).show();
        }

        public ShareBuilder(Context context) {
            this.context = context;
        }
    }
}
