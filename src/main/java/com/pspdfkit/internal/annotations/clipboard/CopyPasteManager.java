/*
 * Declares copying, cutting and pasting of annotations, offering each operation as a blocking call
 * and as an RxJava counterpart returning Completable or Maybe. Copy and cut take one annotation or
 * a list, and paste takes an int and optionally a PointF.
 */
package com.pspdfkit.internal.annotations.clipboard;

import android.graphics.PointF;

import com.pspdfkit.annotations.Annotation;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;

import java.util.List;

public interface CopyPasteManager {
    boolean canPasteAnnotations();

    boolean copyAnnotation(Annotation annotation);

    Completable copyAnnotationAsync(Annotation annotation);

    boolean copyAnnotations(List<? extends Annotation> list);

    Completable copyAnnotationsAsync(List<? extends Annotation> list);

    boolean cutAnnotation(Annotation annotation);

    Completable cutAnnotationAsync(Annotation annotation);

    boolean cutAnnotations(List<? extends Annotation> list);

    Completable cutAnnotationsAsync(List<? extends Annotation> list);

    List<Annotation> pasteAnnotations(int i10);

    List<Annotation> pasteAnnotations(int i10, PointF pointF);

    /**
     * Maybe lets the async paste finish with a list, with no value, or with an error.
     */
    Maybe<List<Annotation>> pasteAnnotationsAsync(int i10);

    Maybe<List<Annotation>> pasteAnnotationsAsync(int i10, PointF pointF);
}
