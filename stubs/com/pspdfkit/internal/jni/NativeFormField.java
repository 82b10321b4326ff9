// Stand-in for the native PDF engine, which can't be had: a form field of a document, by its fully
// qualified name in the PDF's AcroForm.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

public final class NativeFormField {
    @NonNull private final NativeDocument document;
    @NonNull private final String name;

    public NativeFormField(@NonNull NativeDocument document, @NonNull String name) {
        this.document = document;
        this.name = name;
    }

    @NonNull
    NativeDocument document() {
        return document;
    }

    @NonNull
    public String getName() {
        return name;
    }
}
