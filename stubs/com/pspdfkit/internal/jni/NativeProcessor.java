// Stand-in for the native PDF engine, which can't be had: writes a processed copy of a document with
// Apache PDFBox.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public final class NativeProcessor {
    private NativeProcessor() {
    }

    /** Writes the configuration's document, as it is now with the configured changes, to the file; the document stays unchanged. */
    public static void generateToFile(@NonNull NativeProcessorConfiguration configuration, @NonNull String outputPath) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // The viewer renders pages of the document on other threads: PDFBox reads it from one thread at a time.
        synchronized (configuration.source) {
            configuration.source.pdf().save(data);
        }
        try (PDDocument copy = Loader.loadPDF(data.toByteArray())) {
            configuration.applyTo(copy);
            copy.save(new File(outputPath));
        }
    }

    /** Writes the configuration's document, as it is now with the configured changes, to the stream; the document stays unchanged. */
    public static void generateToStream(@NonNull NativeProcessorConfiguration configuration, @NonNull OutputStream output) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // The viewer renders pages of the document on other threads: PDFBox reads it from one thread at a time.
        synchronized (configuration.source) {
            configuration.source.pdf().save(data);
        }
        try (PDDocument copy = Loader.loadPDF(data.toByteArray())) {
            configuration.applyTo(copy);
            copy.save(output);
        }
    }
}
