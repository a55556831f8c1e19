package zentetro.norvitix.video.downloader.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import zentetro.norvitix.video.downloader.common.OnResultListener;
import us.zaltemex.common.utils.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeSitesManager {
	/**
	 * Name passed to Context.getDir; getImage resolves non-asset logo names relative to that
	 * private directory first.
	 */
	public final static String STORAGE_PATH_SITES_FILE = "co_browser_urlLogo";

	public static void loadAllDefaultData(final Context context,
			final OnResultListener<List<GridSiteModel>> listener) {
		
		// The finally block posts the callback, so the listener runs on the UI thread after
		// success and after failure. If parsing fails midway, it keeps the entries added so far;
		// if parsing fails at the start, the list is empty.
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				final List<GridSiteModel> sites = new ArrayList<GridSiteModel>();
				InputStream stream = null;
				try {
					stream = context.getAssets().open("gridsite/grid_site_default.json");
					// If reading fails this is null, the String constructor below then throws, and
					// the catch leaves the list empty; bytes decode with the platform default
					// charset.
					byte[] readBytes = StreamToByteArray(stream);
					String jsonData = new String(readBytes);
					JSONArray grids = new JSONArray(jsonData);
					for (int i = 0; i < grids.length(); i++) {
						JSONObject gridJson = grids.getJSONObject(i);
						GridSiteModel site = new GridSiteModel();
						// optString gives an empty string for a missing key, so every array entry
						// still becomes a model.
						site.logoUrl = gridJson.optString("logoUrl");
						site.title = gridJson.optString("title");
						site.url = gridJson.optString("url");
						sites.add(site);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					ThreadUtils.postOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onComplete(sites);
						}
					});
				}
			}
		});

	}

	public static Bitmap getImage(Context context, String url) {
		if (TextUtils.isEmpty(url))
			return null;
		Bitmap bitmap = null;
		if (url.startsWith("assets://")) {
			InputStream stream = null;
			try {
				stream = context.getAssets().open(
						url.substring("assets://".length()));
				bitmap = BitmapFactory.decodeStream(stream);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				// image too large to decode; return what we have
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			InputStream stream = null;
			try {
				// Once this file opens, its decode result is returned even if null; only an
				// exception falls through to the plain-path attempt.
				File file = new File(context.getDir(STORAGE_PATH_SITES_FILE,
						Context.MODE_PRIVATE), url);
				stream = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(stream);
				return bitmap;
			} catch (Exception e) {
				// not in the private logo dir; try the url as a plain file path
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			try {
				File file = new File(url);
				stream = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(stream);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				// image too large to decode; return what we have
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bitmap;
	}

	/**
	 * Copies the whole stream into memory in 4 KB chunks and closes the input; returns null
	 * instead of throwing when a read fails.
	 */
	private static byte[] StreamToByteArray(InputStream stream) {
		byte[] readBytes = null;
		ByteArrayOutputStream outputStream = null;
		try {
			outputStream = new ByteArrayOutputStream();
			byte[] bytesBuffer = new byte[4096];
			int bytesRead;
			while ((bytesRead = stream.read(bytesBuffer)) != -1)
				outputStream.write(bytesBuffer, 0, bytesRead);
			stream.close();
			readBytes = outputStream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return readBytes;
	}

}
