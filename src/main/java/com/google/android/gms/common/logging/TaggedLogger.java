/*
 * Writes to one Android log tag and puts a bracketed, comma-joined prefix before each message. The
 * lowest loggable priority for the tag is probed once at construction and cached, and debug output
 * is checked against that cached level. Errors are logged without any check. Messages are
 * formatted with the US locale only when arguments are passed.
 */
package com.google.android.gms.common.logging;

import android.util.Log;

import com.google.android.gms.common.internal.GmsLogger;

import java.util.Locale;

public class TaggedLogger {
    private final String prefix;
    private final String tag;
    private final GmsLogger tagWrapper;
    private final int level;

    public TaggedLogger(String tag, String... prefixes) {
        this(tag, buildPrefix(prefixes));
    }

    /**
     * For prefixes {"a","b"} this builds "[a,b] ", ending in a space; with no prefixes it returns
     * an empty string, so messages are logged without a prefix.
     */
    private static String buildPrefix(String[] prefixes) {
        if (prefixes.length == 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append('[');
        for (String prefix : prefixes) {
            if (stringBuilder.length() > 1) {
                stringBuilder.append(",");
            }
            stringBuilder.append(prefix);
        }
        stringBuilder.append(']').append(' ');
        return stringBuilder.toString();
    }

    private TaggedLogger(String tag, String prefix) {
        this.prefix = prefix;
        this.tag = tag;
        this.tagWrapper = new GmsLogger(tag);
        // The level is read only here, so a change to the tag's log setting after construction is
        // not seen by this logger.
        this.level = getLevel();
    }

    public boolean isLoggable(int priority) {
        // Any priority at or above the cached level passes, so a cached level of 8 rejects every
        // priority.
        return this.level <= priority;
    }

    // First priority from VERBOSE (2) up to ASSERT (7) that is loggable for the tag, 8 if none is.
    private int getLevel() {
        int priority = Log.VERBOSE;
        while (Log.ASSERT >= priority && !Log.isLoggable(this.tag, priority)) {
            priority++;
        }
        return priority;
    }

    public void d(String message, Object... args) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(this.tag, format(message, args));
        }
    }

    public void error(String message, Object... args) {
        Log.e(this.tag, format(message, args));
    }

    protected String format(String message, Object... args) {
        if (args != null && args.length > 0) {
            // Without arguments the message is used as is, so a literal % in it needs no escaping.
            message = String.format(Locale.US, message, args);
        }
        return this.prefix.concat(message);
    }
}
