package zentetro.norvitix.video.downloader.check;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;

public class FileUriProvider {
    /**
     * Created on first getInstance call; the null check is repeated inside the lock so that two
     * racing threads build only one instance.
     */
    private static FileUriProvider sInstance;
    private Context mContext;

    private FileUriProvider(Context context) {
        // Keeps the application context so the singleton never holds on to an Activity that a
        // caller passed in.
        this.mContext = context.getApplicationContext();
    }

    public static FileUriProvider getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FileUriProvider.class) {
                if (sInstance == null) {
                    sInstance = new FileUriProvider(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Sends the absolute path under the key "filePath" and lets the provider choose the Uri it
     * returns; the result is null when no provider answers or the insert throws.
     */
    private Uri toContentUri(File file) {
        Uri uri = getProviderUri();
        ContentValues contentValues = new ContentValues();
        contentValues.put("filePath", file.getAbsolutePath());
        return insertIntoProvider(uri, contentValues);
    }

    /**
     * An unstable client means a crash in the provider shows up here as an exception, which is
     * caught and gives null, rather than taking this process down; the client is closed on N+ or
     * released on older APIs after both the success and failure paths.
     */
    protected Uri insertIntoProvider(Uri uri, ContentValues contentValues) {
        ContentProviderClient contentProviderClient = this.mContext.getContentResolver()
                .acquireUnstableContentProviderClient(uri);
        if (contentProviderClient != null) {
            try {
                return contentProviderClient.insert(uri, contentValues);
            } catch (Exception unused) {
                return null;
            } finally {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentProviderClient.close();
                } else {
                    contentProviderClient.release();
                }
            }
        } else {
            return null;
        }
    }

    private Uri getProviderUri() {
        return new Uri.Builder().scheme("content").authority(FileProviderConfig.getAuthority(this.mContext))
                .path(FileProviderConfig.getPathPrefix()).build();
    }

    public Uri getUriForPath(String path, Intent intent, boolean grantWrite) {
        try {
            if (!TextUtils.isEmpty(path)) {
                String path2;
                Uri uriParse = Uri.parse(path);
                if (TextUtils.equals("file", uriParse.getScheme())) {
                    path2 = uriParse.getPath();
                } else {
                    path2 = path;
                }
                // The device and the app's target SDK must both be N or later before a content Uri
                // is produced; the grant flags are added before the insert, so the intent carries
                // them even if the insert returns null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && this.mContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
                    if (intent != null) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        if (grantWrite) {
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                    }
                    return toContentUri(new File(path2));
                }
                return Uri.fromFile(new File(path2));
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
