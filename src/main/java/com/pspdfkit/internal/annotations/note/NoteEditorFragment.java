/*
 * Shows an annotation's note in a dialog editor. Once an annotation is bound and a view exists,
 * showModel picks the model: an Instant comment model when the inherited fragment is an
 * InstantPdfFragment that supplies one, otherwise an AnnotationNoteEditorModel. It then wires the
 * add button and subscribes to the model's card lists, rebuilding every card view on the main
 * thread for each list. Each change to a card's text goes to the model's updateAnnotationContents.
 * Dismissal hides the keyboard and calls saveCurrentEdits; when the annotation is removed, the
 * model is cleared first, so nothing is saved.
 */
package com.pspdfkit.internal.annotations.note;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.instant.ui.InstantPdfFragment;
import com.pspdfkit.internal.annotations.editors.AnnotationEditorFragment;
import com.pspdfkit.internal.annotations.note.adapter.item.NoteEditorAnnotationContentCard;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * The note editor: shows the title of its model and each card's author, date and contents. Read-only, the contents
 * can't be changed; otherwise edits go to the model, which saves them when the editor is dismissed. On an Instant
 * comment root it shows the annotation's comment thread: comments are added (a new one is posted when the editor
 * is dismissed) and deleted as the model allows.
 */
public class NoteEditorFragment extends AnnotationEditorFragment {
    public static final String FRAGMENT_TAG = "com.pspdfkit.internal.annotations.note.NoteEditorFragment.FRAGMENT_TAG";
    /**
     * Argument key; the flag is inverted to give the plain model's editingEnabled.
     */
    private static final String ARG_READ_ONLY = "read_only";

    @Nullable private Annotation annotation;
    @Nullable private NoteEditorContract.Model model;
    @Nullable private Disposable cardsSubscription;
    /** The card of a new comment that the user writes, until it is posted. */
    @Nullable private NoteEditorContentCard draft;

    @NonNull
    public static NoteEditorFragment newInstance(boolean readOnly) {
        final NoteEditorFragment editor = new NoteEditorFragment();
        final Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_READ_ONLY, readOnly);
        editor.setArguments(arguments);
        return editor;
    }

    @Override
    protected void onAnnotationBound(@NonNull Annotation annotation) {
        super.onAnnotationBound(annotation);
        this.annotation = annotation;
        // A newly bound annotation drops the old model so that showModel makes one for it; if
        // there is no view yet, onViewCreated does this later.
        model = null;
        if (getView() != null) {
            showModel(getView());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pspdf__note_editor, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (annotation != null) {
            showModel(view);
        }
    }

    /** The model needs a context, so it is made once there is a view to show it in. */
    private void showModel(@NonNull View view) {
        // When the fragment is not Instant, or it gives no model, the next check falls back to the
        // plain model.
        if (model == null && fragment instanceof InstantPdfFragment) {
            model = ((InstantPdfFragment) fragment).createCommentEditorModel(view.getContext(), annotation);
        }
        if (model == null) {
            // readOnly true gives editingEnabled false.
            model = new AnnotationNoteEditorModel(view.getContext(), annotation, getAnnotationPreferences(), !requireArguments().getBoolean(ARG_READ_ONLY));
        }
        // A local copy, so the lambdas below keep this model even after onAnnotationRemoved sets
        // the field to null.
        final NoteEditorContract.Model model = this.model;
        ((TextView) view.findViewById(R.id.pspdf__note_editor_title)).setText(model.getTitle());
        final ViewGroup cards = view.findViewById(R.id.pspdf__note_editor_cards);
        // A new comment's card is shown below the thread once the model has published it.
        view.findViewById(R.id.pspdf__note_editor_add).setOnClickListener(v -> draft = model.createNewEmptyReplyAnnotationCardItem());
        // Disposing the previous subscription keeps an old model's lists from replacing the new
        // model's cards.
        if (cardsSubscription != null) {
            cardsSubscription.dispose();
        }
        // Lists are moved to the main thread because showCards builds and changes views.
        cardsSubscription = model.getCommentThreadObservable().observeOn(AndroidSchedulers.mainThread())
            .subscribe(list -> showCards(cards, model, list));
    }

    private void showCards(@NonNull ViewGroup cards, @NonNull NoteEditorContract.Model model, @NonNull List<NoteEditorContentCard> list) {
        // Each list rebuilds every card view, so typed text survives only as far as the model
        // stored it through updateAnnotationContents.
        cards.removeAllViews();
        // The add button follows the model's answer each time a list arrives.
        requireView().findViewById(R.id.pspdf__note_editor_add).setVisibility(model.canAddNewComments() ? View.VISIBLE : View.GONE);
        for (NoteEditorContentCard card : list) {
            final View cardView = LayoutInflater.from(cards.getContext()).inflate(R.layout.pspdf__note_editor_card, cards, false);
            // Only the annotation's own card knows an author and a date.
            final Annotation cardAnnotation = card instanceof NoteEditorAnnotationContentCard
                ? ((NoteEditorAnnotationContentCard) card).getAnnotation() : null;
            // The modified date is preferred to the creation date; a card without an annotation
            // shows no date.
            final Date date = cardAnnotation == null ? null
                : cardAnnotation.getModifiedDate() != null ? cardAnnotation.getModifiedDate() : cardAnnotation.getCreatedDate();
            showText(cardView.findViewById(R.id.pspdf__note_editor_card_author), cardAnnotation == null ? null : cardAnnotation.getCreator());
            showText(cardView.findViewById(R.id.pspdf__note_editor_card_date),
                date == null ? null : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date));
            final EditText contents = cardView.findViewById(R.id.pspdf__note_editor_card_contents);
            contents.setText(card.getContentText());
            // The draft stays editable even when the model forbids editing, so a new comment can
            // still be written.
            contents.setEnabled(model.isAnnotationEditingEnabled() || card == draft);
            final View delete = cardView.findViewById(R.id.pspdf__note_editor_card_delete);
            delete.setVisibility(model.allowsDeletingItemOfCard(card) ? View.VISIBLE : View.GONE);
            // The result of deleteAnnotation is ignored; the cards change only when the model
            // publishes a new list.
            delete.setOnClickListener(v -> model.deleteAnnotation(card));
            // The watcher is added after setText, so filling the field does not send the same text
            // back to the model.
            contents.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    model.updateAnnotationContents(card, s.toString());
                }
            });
            cards.addView(cardView);
        }
    }

    private static void showText(@NonNull TextView view, @Nullable String text) {
        view.setText(text);
        // Null or empty text hides the view, so a card without a creator shows no author line.
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // The subscription holds the cards container; disposing it with the view stops lists from
        // reaching a destroyed layout.
        if (cardsSubscription != null) {
            cardsSubscription.dispose();
            cardsSubscription = null;
        }
        super.onDestroyView();
    }

    /** The edits are saved when the editor closes; the model saves nothing when it is read-only. */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        hideKeyboard();
        if (model != null) {
            // Only the model's edited card is saved, and a read-only or unchanged one writes
            // nothing.
            model.saveCurrentEdits();
        }
        super.onDismiss(dialog);
    }

    /** Its annotation removed, the editor closes without saving. */
    @Override
    public void onAnnotationRemoved(@NonNull Annotation removed) {
        // Only this editor's own annotation counts. Setting the model to null before dismissing is
        // what keeps onDismiss from saving into the removed annotation.
        if (removed == annotation && model != null) {
            model = null;
            annotation = null;
            dismissAllowingStateLoss();
        }
    }
}
