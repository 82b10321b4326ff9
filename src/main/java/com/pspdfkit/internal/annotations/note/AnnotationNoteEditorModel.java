/*
 * Backs the note editor for an annotation without a comment thread: one content card built from
 * the annotation, whose text is written back to the annotation on save. Most capabilities answer
 * false or do nothing, so the editor offers no replies, deletion, status, sharing or style
 * pickers. Typed text goes first to the card through updateAnnotationContents. It reaches the
 * annotation only in saveAnnotation, and discardCurrentEdits undoes it by reloading the card from
 * the annotation.
 */
package com.pspdfkit.internal.annotations.note;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.annotations.note.AnnotationStateChange;
import com.pspdfkit.internal.annotations.note.adapter.item.NoteEditorAnnotationContentCard;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;

import io.reactivex.rxjava3.core.Observable;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The note editor's model of a plain annotation: one card, its contents. The annotation model offers no replies,
 * so there is no thread, and no styles or states are edited here.
 */
public final class AnnotationNoteEditorModel implements NoteEditorContract.Model {
    @NonNull private final Annotation annotation;
    @NonNull private final NoteEditorAnnotationContentCard contentCard;
    /**
     * Read from resources once, at construction; it is the same for every annotation type.
     */
    @NonNull private final String title;
    /**
     * May be null, in which case the author name is empty.
     */
    @Nullable private final AnnotationPreferencesManager annotationPreferences;
    /**
     * False makes the model read-only: updateAnnotationContents and saveAnnotation then change
     * nothing.
     */
    private final boolean editingEnabled;

    public AnnotationNoteEditorModel(@NonNull Context context, @NonNull Annotation annotation,
                                     @Nullable AnnotationPreferencesManager annotationPreferences, boolean editingEnabled) {
        this.annotation = annotation;
        this.annotationPreferences = annotationPreferences;
        this.contentCard = new NoteEditorAnnotationContentCard(annotation);
        this.title = context.getString(R.string.pspdf__annotation_type_note);
        this.editingEnabled = editingEnabled;
    }

    @Override
    public boolean allowsDeletingItemOfCard(@NonNull NoteEditorContentCard card) {
        return false;
    }

    @Override
    public boolean allowsSettingStatusForItemOfCard(@NonNull NoteEditorContentCard card) {
        return false;
    }

    @Override
    public boolean allowsShowingCommentThreads() {
        return false;
    }

    @Override
    public void appendAnnotationStateChange(@NonNull NoteEditorAnnotationContentCard card, @NonNull AnnotationStateChange stateChange) {}

    @Override
    public boolean canAddNewComments() {
        return false;
    }

    @Override
    public boolean canDeleteAnnotation() {
        return false;
    }

    @NonNull
    @Override
    public NoteEditorContentCard createNewEmptyReplyAnnotationCardItem() {
        // The fragment hides its add button whenever canAddNewComments is false, and for this
        // model it always is.
        throw new UnsupportedOperationException("A plain annotation has no replies.");
    }

    @Override
    public void deleteAnnotationReplies(@NonNull NoteEditorContentCard card) {}

    @Override
    public boolean deleteAnnotation(@NonNull NoteEditorContentCard card) {
        return false;
    }

    /** Edits not saved yet are dropped: the card shows the annotation's contents again. */
    @Override
    public void discardCurrentEdits() {
        contentCard.setContentText(annotation.getContents());
    }

    @NonNull
    @Override
    public Observable<List<NoteEditorContentCard>> getCommentThreadObservable() {
        // Emits one single-card list and completes. Later edits are not published again;
        // subscribers keep the same card object, whose text updateAnnotationContents changes.
        return Observable.just(Collections.singletonList(contentCard));
    }

    @NonNull
    @Override
    public String getCurrentAuthorName() {
        final String creator = annotationPreferences == null ? null : annotationPreferences.getAnnotationCreator();
        // A null creator, or no preferences at all, gives empty text, as the NonNull contract
        // requires.
        return creator == null ? "" : creator;
    }

    @Nullable
    @Override
    public String getCurrentIconName() {
        return null;
    }

    @NonNull
    @Override
    public NoteEditorContentCard getEditedAnnotationCardItem() {
        return contentCard;
    }

    @Override
    public int getNoteAnnotationColor() {
        return annotation.getColor();
    }

    @Nullable
    @Override
    public List<Integer> getStyleBoxPickerColors() {
        return null;
    }

    @Nullable
    @Override
    public List<String> getStyleBoxPickerIcons() {
        return null;
    }

    @NonNull
    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean hasImmediateCardItem() {
        return true;
    }

    @Override
    public boolean isAnnotationContentSharingEnabled() {
        return false;
    }

    @Override
    public boolean isAnnotationEditingEnabled() {
        return editingEnabled;
    }

    @Override
    public boolean isAnnotationStyleColorPickerEnabled() {
        return false;
    }

    @Override
    public boolean isAnnotationStyleEditingEnabled() {
        return false;
    }

    @Override
    public boolean isAnnotationStyleIconPickerEnabled() {
        return false;
    }

    /** Writes the card's text to the annotation when editing is enabled and the text changed. */
    @Override
    public void saveAnnotation(@NonNull NoteEditorContentCard card) {
        // Only this model's own card is saved. Objects.equals treats two nulls as equal, so an
        // untouched card whose annotation has null contents writes nothing.
        if (editingEnabled && card == contentCard && !Objects.equals(card.getContentText(), annotation.getContents())) {
            annotation.setContents(card.getContentText());
            // Called only after a real change, so unchanged cards cause no synchronization.
            annotation.getInternal().synchronizeToNativeObjectIfAttached();
        }
    }

    @Override
    public void saveAnnotations(@NonNull List<NoteEditorContentCard> cards) {
        // Each card passes the same checks, so any card other than this model's own is skipped.
        for (NoteEditorContentCard card : cards) {
            saveAnnotation(card);
        }
    }

    @Override
    public void saveCurrentEdits() {
        // Takes the same path as an explicit save: nothing happens when the model is read-only or
        // the text is unchanged.
        saveAnnotation(contentCard);
    }

    @Override
    public void setLastNoteColor(int color) {}

    @Override
    public void setLastNoteIcon(@NonNull String iconName) {}

    /** What this model allows never changes, and the editor itself hears when the annotation is removed. */
    @Override
    public void setModelChangeListener(@Nullable NoteEditorContract.ModelChangeListener listener) {}

    /** The model follows nothing: its one card list is complete when delivered. */
    @Override
    public void unsubscribeAnnotation() {}

    @Override
    public void updateAnnotationColor(@NonNull NoteEditorAnnotationContentCard card, int color) {}

    @Override
    public void updateAnnotationContents(@NonNull NoteEditorContentCard card, @NonNull String contents) {
        // Only the card's text changes here; the annotation keeps its old contents until
        // saveAnnotation runs.
        if (editingEnabled && card == contentCard) {
            card.setContentText(contents);
        }
    }

    @Override
    public void updateAnnotationIconName(@NonNull NoteEditorAnnotationContentCard card, @NonNull String iconName) {}
}
