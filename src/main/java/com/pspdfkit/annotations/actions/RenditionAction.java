/*
 * Holds a media operation and the object number of the screen annotation it targets, along with
 * its sub-actions. The target is found only when asked, by scanning each page's annotations in
 * order and taking the first screen annotation with that number.
 */
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.ScreenAnnotation;
import com.pspdfkit.document.PdfDocument;

import io.reactivex.rxjava3.core.Maybe;

import java.util.List;

/** Plays, pauses, resumes or stops the media of a screen annotation. */
public class RenditionAction extends Action {
    /** What the action does to the media, in the order of the PDF's operation codes (/OP 0 to 4). */
    public enum RenditionActionType {
        /** Plays the media, or stops it when it is playing. */
        PLAY_STOP,
        STOP,
        PAUSE,
        RESUME,
        PLAY
    }

    @NonNull private final RenditionActionType renditionActionType;
    /**
     * Only the number is kept, not the annotation, so the action can be created before any
     * document is loaded.
     */
    private final int screenAnnotationObjectNumber;

    /** An action on the media of the screen annotation with the given PDF object number. */
    public RenditionAction(@NonNull RenditionActionType renditionActionType, int screenAnnotationObjectNumber, @Nullable List<Action> subActions) {
        super(subActions);
        this.renditionActionType = renditionActionType;
        this.screenAnnotationObjectNumber = screenAnnotationObjectNumber;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.RENDITION;
    }

    @NonNull
    public RenditionActionType getRenditionActionType() {
        return renditionActionType;
    }

    /** The PDF object number of the screen annotation that the action acts on. */
    public int getScreenAnnotationObjectNumber() {
        return screenAnnotationObjectNumber;
    }

    /** The screen annotation of the document that the action acts on; empty when it has none. */
    @NonNull
    public Maybe<ScreenAnnotation> getScreenAnnotationAsync(@NonNull PdfDocument document) {
        // Nothing is scanned until the Maybe is subscribed, and the scan runs on whatever
        // scheduler the caller chooses.
        return Maybe.fromCallable(() -> {
            for (int page = 0; page < document.getPageCount(); page++) {
                for (Annotation annotation : document.getAnnotationProvider().getAnnotations(page)) {
                    // The type is checked first, so an annotation of another kind with the same
                    // object number is never returned.
                    if (annotation instanceof ScreenAnnotation && annotation.getObjectNumber() == screenAnnotationObjectNumber) {
                        // The first match ends the scan, so later pages are not read.
                        return (ScreenAnnotation) annotation;
                    }
                }
            }
            // Returning null from the callable makes the Maybe complete empty instead of emitting
            // a value.
            return null;
        });
    }
}
