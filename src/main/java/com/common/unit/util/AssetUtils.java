/*
 * Reads text out of app assets and string resources, returning null or an empty string instead of
 * throwing. readAsset opens the asset and hands the stream to readStream, which buffers every byte
 * and closes the stream. It then decodes the bytes with the requested charset, or with the
 * platform default when isBlank finds none given.
 */
package com.common.unit.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import us.zaltemex.common.app.AppContextHolder;

public class AssetUtils {

    /**
     * Returns null when the context is null, the asset cannot be opened or reading fails, but an
     * empty string when the encoding name is not supported.
     */
    public static String readAsset(Context context, String assetName, String requireEncoding) {
        if (context == null) {
            return null;
        }

        AssetManager assets = context.getAssets();
        InputStream open = null;
        try {
            open = assets.open(assetName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        byte[] bytes = readStream(open);
        if (bytes == null) {
            return null;
        }

        // A null, empty or whitespace-only encoding falls back to the platform default charset.
        if (isBlank(requireEncoding)) {
            return new String(bytes);
        }

        String result = "";
        try {
            result = new String(bytes, requireEncoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * 将 字符串格式的 id 转换成 String
     */
    public static String getStringSafely(Context context, int stringResId) {
        // A null context gives null; a missing resource id or other lookup failure is printed and
        // gives an empty string.
        if (context == null) {
            return null;
        }

        if (!(context instanceof AppContextHolder)){
            context = AppContextHolder.getContext();
        }

        String str = "";

        try {
            str = context.getResources().getString(stringResId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }

    private static boolean isBlank(String source) {
        if (source == null) {
            return true;
        }

        char[] chars = source.toCharArray();


        for (char character : chars) {
            if (!Character.isWhitespace(character)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Copies the stream in 8 KB chunks into memory; the finally block closes the stream on success
     * and on failure, and an IOException yields null.
     */
    private static byte[] readStream(InputStream stream) {
        if (stream == null) {
            return null;
        }

        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            int len = -1;
            int length = 8 * 1024;
            byte[] data = new byte[length];
            while ((len = stream.read(data, 0, length)) != -1) {
                baos.write(data, 0, len);
            }

            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return null;
    }
}
