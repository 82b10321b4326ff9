/*
 * Carries references to annotations and a flag that says whether to hide or show them. The
 * package-private constructor and getter are reached from other packages through ActionAccessors.
 * The public side resolves the references against a document by scanning every annotation on every
 * page and matching object numbers.
 */
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.annotations.actions.AnnotationReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;

/** Hides or shows annotations. */
public class HideAction extends Action {
    @NonNull private final List<AnnotationReference> annotationReferences;
    private final boolean hide;

    HideAction(@NonNull List<AnnotationReference> annotationReferences, boolean hide, @Nullable List<Action> subActions) {
        super(subActions);
        // The caller's list is copied before it is wrapped, so later changes to that list never
        // reach the action.
        this.annotationReferences = Collections.unmodifiableList(new ArrayList<>(annotationReferences));
        this.hide = hide;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.HIDE;
    }

    /** True to hide the annotations, false to show them. */
    public boolean shouldHide() {
        return hide;
    }

    @NonNull
    List<AnnotationReference> getAnnotationReferences() {
        return annotationReferences;
    }

    /** The annotations of the document that this action refers to by object number. */
    @NonNull
    public Observable<List<Annotation>> getAnnotationsAsync(@NonNull PdfDocument document) {
        // fromCallable waits to scan until the Observable is subscribed. An exception thrown
        // during the scan reaches the subscriber as an error.
        return Observable.fromCallable(() -> {
            List<Annotation> annotations = new ArrayList<>();
            // Page count and annotations are read fresh on each subscription, so the result
            // reflects the document at that time.
            for (int page = 0; page < document.getPageCount(); page++) {
                for (Annotation annotation : document.getAnnotationProvider().getAnnotations(page)) {
                    for (AnnotationReference reference : annotationReferences) {
                        // References that carry a field name are skipped; only plain object-number
                        // references match. An annotation matched by two references is added
                        // twice.
                        if (reference.getFieldName() == null && reference.getObjectNumber() == annotation.getObjectNumber()) {
                            annotations.add(annotation);
                        }
                    }
                }
            }
            return annotations;
        });
    }
}
