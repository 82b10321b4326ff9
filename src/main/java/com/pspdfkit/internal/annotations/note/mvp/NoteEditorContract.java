/*
 * Sets out what a note editor's presenter may ask of its model: permission checks for each card,
 * feature flags, the choices offered in the style box, and edits to an annotation and its replies.
 * Cards arrive through an Observable that emits a whole new list on each change.
 * ModelChangeListener carries the two things the model pushes back. Methods that change colour,
 * icon or state take a NoteEditorAnnotationContentCard, because only that card holds an
 * annotation. Contents, saving and deletion take any card.
 */
package com.pspdfkit.internal.annotations.note.mvp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.note.AnnotationStateChange;
import com.pspdfkit.internal.annotations.note.adapter.item.NoteEditorAnnotationContentCard;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

/** The note editor: the model of an annotation's contents and its thread of replies or comments, shown as cards. */
public interface NoteEditorContract {

    /** Told when what the model allows changes, or when its annotation is gone. */
    interface ModelChangeListener {
        /**
         * The model passed in may now answer its allows and can checks differently, so anything
         * built from their answers should be read again.
         */
        void onCapabilitiesChanged(@NonNull Model model);

        void onExternalInvalidation(@NonNull Model model);
    }

    /** The annotation and its thread, and what may be done with them. */
    interface Model {
        boolean allowsDeletingItemOfCard(@NonNull NoteEditorContentCard card);

        boolean allowsSettingStatusForItemOfCard(@NonNull NoteEditorContentCard card);

        boolean allowsShowingCommentThreads();

        /**
         * Typed to the annotation card, so a state change can only be added to a wrapped
         * annotation, never to a reply card or a card being written.
         */
        void appendAnnotationStateChange(@NonNull NoteEditorAnnotationContentCard card, @NonNull AnnotationStateChange stateChange);

        boolean canAddNewComments();

        boolean canDeleteAnnotation();

        /** A card for a new reply, shown below the thread. */
        @NonNull
        NoteEditorContentCard createNewEmptyReplyAnnotationCardItem();

        void deleteAnnotationReplies(@NonNull NoteEditorContentCard card);

        /** Deletes the item of the card; whether it is gone already. */
        boolean deleteAnnotation(@NonNull NoteEditorContentCard card);

        void discardCurrentEdits();

        /** The cards, again each time they change. */
        @NonNull
        Observable<List<NoteEditorContentCard>> getCommentThreadObservable();

        @NonNull
        String getCurrentAuthorName();

        @Nullable
        String getCurrentIconName();

        @NonNull
        NoteEditorContentCard getEditedAnnotationCardItem();

        int getNoteAnnotationColor();

        @Nullable
        List<Integer> getStyleBoxPickerColors();

        @Nullable
        List<String> getStyleBoxPickerIcons();

        @NonNull
        String getTitle();

        /** Whether there are cards to show at once. */
        boolean hasImmediateCardItem();

        boolean isAnnotationContentSharingEnabled();

        boolean isAnnotationEditingEnabled();

        boolean isAnnotationStyleColorPickerEnabled();

        boolean isAnnotationStyleEditingEnabled();

        boolean isAnnotationStyleIconPickerEnabled();

        void saveAnnotation(@NonNull NoteEditorContentCard card);

        void saveAnnotations(@NonNull List<NoteEditorContentCard> cards);

        void saveCurrentEdits();

        void setLastNoteColor(int color);

        void setLastNoteIcon(@NonNull String iconName);

        /**
         * Takes a single listener; passing null clears it.
         */
        void setModelChangeListener(@Nullable ModelChangeListener listener);

        /** Stops following the annotation; the cards end. */
        void unsubscribeAnnotation();

        void updateAnnotationColor(@NonNull NoteEditorAnnotationContentCard card, int color);

        void updateAnnotationContents(@NonNull NoteEditorContentCard card, @NonNull String contents);

        void updateAnnotationIconName(@NonNull NoteEditorAnnotationContentCard card, @NonNull String iconName);
    }
}
