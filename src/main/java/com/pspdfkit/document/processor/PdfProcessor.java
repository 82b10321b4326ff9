/*
 * Static entry points that turn a PdfProcessorTask into a native configuration and have the native
 * processor write the result, either synchronously to a file path or to a stream once a Flowable
 * is subscribed.
 */
package com.pspdfkit.document.processor;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.jni.NativeProcessor;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/** Writes new PDF documents made from existing ones. */
public final class PdfProcessor {
    private PdfProcessor() {
    }

    /** Writes the task's document, with its changes, to the file; the document itself stays unchanged. */
    public static void processDocument(@NonNull PdfProcessorTask task, @NonNull File outputFile) throws IOException {
        NativeProcessor.generateToFile(task.toNativeConfiguration(), outputFile.getPath());
    }

    /**
     * Writes the task's document, with its changes, to the stream when subscribed; emits the progress, all
     * pages processed once it is written. The stream is left open.
     */
    @NonNull
    public static Flowable<ProcessorProgress> processDocumentAsync(@NonNull PdfProcessorTask task, @NonNull OutputStream outputStream) {
        // Any exception thrown while writing is delivered to the subscriber as an error by
        // Flowable.create.
        return Flowable.create(emitter -> {
            NativeProcessor.generateToStream(task.toNativeConfiguration(), outputStream);
            final int pageCount = task.getDocument().getPageCount();
            // Only one progress value is emitted, after the whole write, and it counts the source
            // document's pages even when pages were removed.
            emitter.onNext(new ProcessorProgress(pageCount, pageCount));
            emitter.onComplete();
        }, BackpressureStrategy.LATEST);
    }
}
