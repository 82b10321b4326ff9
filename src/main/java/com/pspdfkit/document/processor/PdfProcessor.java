package com.pspdfkit.document.processor;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.jni.NativeProcessor;

import java.io.File;
import java.io.IOException;

/** Writes new PDF documents made from existing ones. */
public final class PdfProcessor {
    private PdfProcessor() {
    }

    /** Writes the task's document, with its changes, to the file; the document itself stays unchanged. */
    public static void processDocument(@NonNull PdfProcessorTask task, @NonNull File outputFile) throws IOException {
        NativeProcessor.generateToFile(task.toNativeConfiguration(), outputFile.getPath());
    }
}
