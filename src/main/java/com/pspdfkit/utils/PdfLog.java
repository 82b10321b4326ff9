package com.pspdfkit.utils;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Logging of the SDK: writes to Android's log, formatting the message with the given arguments.
 */
public final class PdfLog {

    private PdfLog() {
    }

    public static void v(@NonNull String tag, @Nullable String message, Object... args) {
        log(Log.VERBOSE, tag, null, message, args);
    }

    public static void v(@NonNull String tag, @Nullable Throwable throwable, @Nullable String message, Object... args) {
        log(Log.VERBOSE, tag, throwable, message, args);
    }

    public static void d(@NonNull String tag, @Nullable String message, Object... args) {
        log(Log.DEBUG, tag, null, message, args);
    }

    public static void d(@NonNull String tag, @Nullable Throwable throwable, @Nullable String message, Object... args) {
        log(Log.DEBUG, tag, throwable, message, args);
    }

    public static void i(@NonNull String tag, @Nullable String message, Object... args) {
        log(Log.INFO, tag, null, message, args);
    }

    public static void i(@NonNull String tag, @Nullable Throwable throwable, @Nullable String message, Object... args) {
        log(Log.INFO, tag, throwable, message, args);
    }

    public static void w(@NonNull String tag, @Nullable String message, Object... args) {
        log(Log.WARN, tag, null, message, args);
    }

    public static void w(@NonNull String tag, @Nullable Throwable throwable, @Nullable String message, Object... args) {
        log(Log.WARN, tag, throwable, message, args);
    }

    public static void e(@NonNull String tag, @Nullable String message, Object... args) {
        log(Log.ERROR, tag, null, message, args);
    }

    public static void e(@NonNull String tag, @Nullable Throwable throwable, @Nullable String message, Object... args) {
        log(Log.ERROR, tag, throwable, message, args);
    }

    private static void log(int priority, @NonNull String tag, @Nullable Throwable throwable, @Nullable String message, Object... args) {
        String text = message == null ? "" : message;
        if (args != null && args.length > 0) {
            try {
                text = String.format(Locale.US, text, args);
            } catch (RuntimeException ignored) {
                // A message that is not a format string is logged as it is.
            }
        }
        if (throwable != null) {
            text = text + '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(priority, tag, text);
    }
}
