/*
 * Reads a text asset into one string; lines are appended without separators, so "a\nb" becomes
 * "ab", and the result is trimmed.
 */
package us.zaltemex.common.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetReader {

  public static String readAssetFile(Context context, String path) {
    StringBuilder stringBuilder = new StringBuilder();
    AssetManager assetManager = context.getAssets();
    try (BufferedReader bf = new BufferedReader(new InputStreamReader(
          assetManager.open(path)))) {
      String line;
      while ((line = bf.readLine()) != null) {
        stringBuilder.append(line);
      }
    } catch (IOException e) {
      e.printStackTrace();
      // On a read failure any partial text is dropped and "" is returned.
      stringBuilder.delete(0, stringBuilder.length());
    }
    return stringBuilder.toString().trim();
  }
}
