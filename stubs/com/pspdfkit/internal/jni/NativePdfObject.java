// Stand-in for the native PDF engine, which can't be had: a value of a PDF object, held as Apache
// PDFBox's object.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSString;

public final class NativePdfObject {
    @NonNull final COSBase value;

    NativePdfObject(@NonNull COSBase value) {
        this.value = value;
    }

    @NonNull
    public static NativePdfObject createString(@NonNull String string) {
        return new NativePdfObject(new COSString(string));
    }

    /** The text of a string object, or null for an object of another kind. */
    @Nullable
    public String getString() {
        return value instanceof COSString ? ((COSString) value).getString() : null;
    }
}
