// Stand-in for Adjust's LogLevel (Adjust SDK, not served).
package com.adjust.sdk;

public enum LogLevel {
    SUPRESS
}
