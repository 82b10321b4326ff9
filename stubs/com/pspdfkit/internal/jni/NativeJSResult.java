// Stand-in for the native PDF engine, which can't be had: the outcome of running a script for an
// event: an error, or the event's return code and the value that it leaves.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class NativeJSResult {
    @Nullable private final JSError error;
    @Nullable private final JSEvent event;
    @Nullable private final JSValue value;

    NativeJSResult(@Nullable JSError error, @Nullable JSEvent event, @Nullable JSValue value) {
        this.error = error;
        this.event = event;
        this.value = value;
    }

    @Nullable
    public JSError getError() {
        return error;
    }

    /** The event, or null when no script ran for it. */
    @Nullable
    public JSEvent getEvent() {
        return event;
    }

    @Nullable
    public JSValue getValue() {
        return value;
    }

    public static final class JSError {
        @NonNull private final String message;

        JSError(@NonNull String message) {
            this.message = message;
        }

        @NonNull
        public String getMessage() {
            return message;
        }
    }

    public static final class JSEvent {
        private final boolean rc;

        JSEvent(boolean rc) {
            this.rc = rc;
        }

        /** Whether the script accepted the change. */
        public boolean getRc() {
            return rc;
        }
    }

    public static final class JSValue {
        @NonNull private final String stringValue;

        JSValue(@NonNull String stringValue) {
            this.stringValue = stringValue;
        }

        @NonNull
        public String getStringValue() {
            return stringValue;
        }
    }
}
