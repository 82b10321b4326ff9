package com.pspdfkit.internal.annotations.clipboard;

import android.graphics.PointF;

import com.pspdfkit.annotations.Annotation;

import io.reactivex.rxjava3.core.b_2;
import io.reactivex.rxjava3.core.l_2;

import java.util.List;

/**
 * Clipboard operations for annotations. Each sync method has an async twin returning an Rx type,
 * so callers can choose to block or subscribe.
 */
public interface CopyPasteManager {
    boolean canPasteAnnotations();

    boolean copyAnnotation(Annotation annotation);

    b_2 copyAnnotationAsync(Annotation annotation);

    boolean copyAnnotations(List<? extends Annotation> list);

    b_2 copyAnnotationsAsync(List<? extends Annotation> list);

    boolean cutAnnotation(Annotation annotation);

    b_2 cutAnnotationAsync(Annotation annotation);

    boolean cutAnnotations(List<? extends Annotation> list);

    b_2 cutAnnotationsAsync(List<? extends Annotation> list);

    /**
     * The int argument is passed through unchanged; the overload with a PointF also takes a
     * position for the pasted annotations.
     */
    List<Annotation> pasteAnnotations(int i10);

    List<Annotation> pasteAnnotations(int i10, PointF pointF);

    l_2 pasteAnnotationsAsync(int i10);

    l_2 pasteAnnotationsAsync(int i10, PointF pointF);
}
