/*
 * Holds a media command and the object number of the rich media annotation it targets, along with
 * its sub-actions. The target is found only when asked, by scanning each page's annotations in
 * page order and taking the first rich media annotation with that object number; otherwise the
 * result completes empty.
 */
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.RichMediaAnnotation;
import com.pspdfkit.document.PdfDocument;

import io.reactivex.rxjava3.core.Maybe;

import java.util.List;

/** Runs a command (play, pause, seek, rewind) on the media of a rich media annotation. */
public class RichMediaExecuteAction extends Action {
    /** The command of the action. */
    public enum RichMediaExecuteActionType {
        PLAY,
        PAUSE,
        /** Moves the media forward. */
        SEEK,
        /** Moves the media back. */
        REWIND
    }

    @NonNull private final RichMediaExecuteActionType richMediaExecuteActionType;
    /**
     * Only the object number is kept, not the annotation, so the target is looked up again each
     * time it is requested.
     */
    private final int richMediaAnnotationObjectNumber;

    /** A command for the media of the rich media annotation with the given PDF object number. */
    public RichMediaExecuteAction(@NonNull RichMediaExecuteActionType richMediaExecuteActionType, int richMediaAnnotationObjectNumber,
                                  @Nullable List<Action> subActions) {
        super(subActions);
        this.richMediaExecuteActionType = richMediaExecuteActionType;
        this.richMediaAnnotationObjectNumber = richMediaAnnotationObjectNumber;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.RICH_MEDIA_EXECUTE;
    }

    @NonNull
    public RichMediaExecuteActionType getRichMediaExecuteActionType() {
        return richMediaExecuteActionType;
    }

    /** The PDF object number of the rich media annotation that the action acts on. */
    public int getRichMediaAnnotationObjectNumber() {
        return richMediaAnnotationObjectNumber;
    }

    /** The rich media annotation of the document that the action acts on; empty when it has none. */
    @NonNull
    public Maybe<RichMediaAnnotation> getRichMediaAnnotationAsync(@NonNull PdfDocument document) {
        // Nothing is scanned until the Maybe is subscribed, and the work runs on whatever
        // scheduler the caller chooses.
        return Maybe.fromCallable(() -> {
            for (int page = 0; page < document.getPageCount(); page++) {
                for (Annotation annotation : document.getAnnotationProvider().getAnnotations(page)) {
                    // The type is checked first, so an annotation of another kind that shares the
                    // object number is passed over.
                    if (annotation instanceof RichMediaAnnotation && annotation.getObjectNumber() == richMediaAnnotationObjectNumber) {
                        // The first match ends both loops, so the remaining pages are not read.
                        return (RichMediaAnnotation) annotation;
                    }
                }
            }
            // Returning null from the callable makes the Maybe complete without a value.
            // Subscribers see this as completion, not as an error.
            return null;
        });
    }
}
