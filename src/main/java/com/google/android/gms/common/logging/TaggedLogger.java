package com.google.android.gms.common.logging;

import android.util.Log;

import com.google.android.gms.common.internal.GmsLogger;

import java.util.Locale;

public class TaggedLogger {
    private final String prefix;
    private final String tag;
    private final GmsLogger tagWrapper;
    private final int level;

    public TaggedLogger(String str, String... strArr) {
        this(str, buildPrefix(strArr));
    }

    /**
     * Example: ("a", "b") gives "[a,b] " with a trailing space; no arguments give an empty prefix.
     */
    private static String buildPrefix(String[] strArr) {
        if (strArr.length == 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append('[');
        for (String str : strArr) {
            // A length above 1 means an item follows the opening bracket, so commas go only
            // between items.
            if (stringBuilder.length() > 1) {
                stringBuilder.append(",");
            }
            stringBuilder.append(str);
        }
        stringBuilder.append(']').append(' ');
        return stringBuilder.toString();
    }

    private TaggedLogger(String str, String str2) {
        this.prefix = str2;
        this.tag = str;
        this.tagWrapper = new GmsLogger(str);
        // The level is read once here, so later changes to the tag's log property are not seen by
        // this instance.
        this.level = getLevel();
    }

    public boolean isLoggable(int i) {
        return this.level <= i;
    }

    // First priority from VERBOSE (2) up to ASSERT (7) that is loggable for the tag, 8 if none is.
    private int getLevel() {
        int i = Log.VERBOSE;
        while (Log.ASSERT >= i && !Log.isLoggable(this.tag, i)) {
            i++;
        }
        return i;
    }

    public void d(String str, Object... objArr) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(this.tag, format(str, objArr));
        }
    }

    /**
     * Errors are written regardless of the cached level.
     */
    public void error(String str, Object... objArr) {
        Log.e(this.tag, format(str, objArr));
    }

    protected String format(String str, Object... objArr) {
        // With no arguments the message is used as is, so a literal '%' needs no escaping.
        if (objArr != null && objArr.length > 0) {
            str = String.format(Locale.US, str, objArr);
        }
        return this.prefix.concat(str);
    }
}
