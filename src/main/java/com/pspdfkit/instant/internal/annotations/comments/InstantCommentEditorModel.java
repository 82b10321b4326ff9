/*
 * Backs a note-editor screen with the comments of one annotation, turning each comment into a
 * content card and publishing whole card lists through a replay subject that keeps only the latest
 * list. Provider calls that read, add or remove comments run as callables on a single worker, and
 * the comment list each one returns is rebuilt into cards and pushed to subscribers. At most one
 * draft card for a new comment exists at a time: it is appended after the comment cards in every
 * list, and while it exists no further comment can be started. A change listener hears about
 * capability changes and about removal of the annotation, which also unsubscribes the model,
 * completes the stream and disposes the worker. Direct editing, sharing and styling of the
 * annotation itself are all reported as disabled.
 */
package com.pspdfkit.instant.internal.annotations.comments;

import io.reactivex.rxjava3.subjects.ReplaySubject;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.annotations.note.AnnotationStateChange;
import com.pspdfkit.instant.internal.annotations.InstantAnnotationProviderImpl;
import com.pspdfkit.instant.internal.annotations.comments.adapter.item.NoteEditorAddNewInstantCommentCard;
import com.pspdfkit.instant.internal.annotations.comments.adapter.item.NoteEditorInstantCommentContentCard;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.annotations.note.adapter.item.NoteEditorAnnotationContentCard;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Registers itself as an update listener on the annotation from the constructor, so provider
 * events for that annotation drive the card refreshes below.
 */
public final class InstantCommentEditorModel
implements NoteEditorContract.Model,
AnnotationProvider.OnAnnotationUpdatedListener {
    private final Annotation annotation;
    /**
     * Completed by unsubscribeAnnotation and errored by a failed callable; either way it ends for
     * every subscriber.
     */
    private final ReplaySubject<List<NoteEditorContentCard>> cardPublisher;
    private final Scheduler.Worker cardRefreshWorker;
    private final Scheduler cardRefreshScheduler;
    /**
     * Stays null until the first fetch, so null means never fetched while an empty list means
     * fetched with no comments and no draft.
     */
    private List<NoteEditorContentCard> currentCommentCards;
    /**
     * Non-null blocks canAddNewComments, and cardsFromComments appends it after the comment cards.
     */
    private NoteEditorAddNewInstantCommentCard currentlyEditedCommentDraft;
    private final AnnotationPreferencesManager annotationPreferences;
    private final InstantAnnotationProviderImpl annotationProvider;
    /**
     * Guards unsubscribeAnnotation so listener removal, completion and worker disposal happen only
     * once.
     */
    private boolean isSubscribed;
    /**
     * Starts at zero, so the first draft gets id 1 and the second gets id 2.
     */
    private long lastCommentCardId = 0L;
    private NoteEditorContract.ModelChangeListener listener;
    private final String title;

    public InstantCommentEditorModel(Context context, Annotation annotation, AnnotationPreferencesManager annotationPreferences, InstantAnnotationProviderImpl annotationProvider) {
        Preconditions.requireArgumentNotNull(context, "context");
        Preconditions.requireArgumentNotNull(annotation, "annotation");
        Preconditions.requireArgumentNotNull(annotationPreferences, "annotationPreferences");
        Preconditions.requireArgumentNotNull(annotationProvider, "annotationProvider");
        this.annotation = annotation;
        this.title = context.getString(R.string.pspdf__annotation_type_instantComments);
        // Registration reads only the annotation, which is already assigned at this point.
        this.subscribe(annotation);
        this.annotationPreferences = annotationPreferences;
        this.annotationProvider = annotationProvider;
        this.cardPublisher = ReplaySubject.createWithSize(1);
        // Card refreshes run on one worker of this IO scheduler, so providers that hit storage stay off the
        // calling thread, and the refreshes run one at a time: their lists are published in the order asked.
        this.cardRefreshWorker = Modules.getThreading().getIoScheduler(5).createWorker();
        // Schedulers.from wraps the worker's schedule method as an executor, so every subscribeOn
        // task below goes through that one worker.
        this.cardRefreshScheduler = Schedulers.from(this.cardRefreshWorker::schedule);
    }

    private boolean canAddComments() {
        return true;
    }

    private boolean canDeleteComment(InstantComment instantComment) {
        Preconditions.requireArgumentNotNull(instantComment, "comment");
        // Exact, case-sensitive name match; with no creator set the current name is the empty
        // string.
        return instantComment.getAuthorName().equals(this.getCurrentAuthorName());
    }

    /**
     * One card per comment in provider order, then the draft last; for example two comments and a
     * draft give three cards with the draft at index 2.
     */
    private List<NoteEditorContentCard> cardsFromComments(List<InstantComment> comments) {
        Preconditions.requireArgumentNotNull(comments, "comments");
        ArrayList<NoteEditorContentCard> cards = new ArrayList<NoteEditorContentCard>(comments.size());
        Iterator<InstantComment> iterator = comments.iterator();
        while (iterator.hasNext()) {
            cards.add(new NoteEditorInstantCommentContentCard(iterator.next(), this.annotation));
        }
        NoteEditorAddNewInstantCommentCard draft = this.currentlyEditedCommentDraft;
        if (draft != null) {
            cards.add(draft);
        }
        return cards;
    }

    /**
     * Reads the provider on the calling thread.
     */
    private List<NoteEditorContentCard> fetchFreshCommentCards() {
        return this.cardsFromComments(this.annotationProvider.getCommentsForAnnotation(this.annotation));
    }

    /**
     * Turns the comment list returned by an add or remove call into the published card list;
     * unlike refreshCommentsAsync it leaves currentCommentCards as it was.
     */
    private void publishAsyncComments(final Callable<List<InstantComment>> callable) {
        this.publishAsyncValue(new Callable<List<NoteEditorContentCard>>(){

            @Override
            public List<NoteEditorContentCard> call() throws Exception {
                return InstantCommentEditorModel.this.cardsFromComments(callable.call());
            }
        });
    }

    @SuppressLint(value={"CheckResult"})
    private void publishAsyncValue(Callable<List<NoteEditorContentCard>> callable) {
        // Without observeOn, the consumers below also run on the worker thread, so subscribers
        // receive the list there.
        Observable<List<NoteEditorContentCard>> observable = Observable.fromCallable(callable).subscribeOn(this.cardRefreshScheduler);
        final ReplaySubject<List<NoteEditorContentCard>> valuePublisher = this.cardPublisher;
        Objects.requireNonNull(valuePublisher);
        Consumer<List<NoteEditorContentCard>> valueConsumer = new Consumer<List<NoteEditorContentCard>>(){

            @Override
            public void accept(List<NoteEditorContentCard> cards) {
                valuePublisher.onNext(cards);
            }
        };
        final ReplaySubject<List<NoteEditorContentCard>> errorPublisher = this.cardPublisher;
        Objects.requireNonNull(errorPublisher);
        // onError terminates the replay subject, so a failed provider call ends the stream and
        // later onNext calls reach no one.
        observable.subscribe(valueConsumer, new Consumer<Throwable>(){

            @Override
            public void accept(Throwable error) {
                errorPublisher.onError(error);
            }
        });
    }

    private void refreshCommentsAsync() {
        this.publishAsyncValue(new Callable<List<NoteEditorContentCard>>(){

            @Override
            public List<NoteEditorContentCard> call() throws Exception {
                // Caches the result on the worker thread before returning it for publishing.
                InstantCommentEditorModel.this.currentCommentCards = InstantCommentEditorModel.this.fetchFreshCommentCards();
                return InstantCommentEditorModel.this.currentCommentCards;
            }
        });
    }

    private void subscribe(Annotation annotation) {
        annotation.getInternal().addOnAnnotationUpdatedListener(this);
        this.isSubscribed = true;
    }

    @Override
    public boolean allowsDeletingItemOfCard(NoteEditorContentCard noteEditorContentCard) {
        // Only comment cards can be deleted, and only by their author; the draft and any other
        // card get false.
        if (noteEditorContentCard instanceof NoteEditorInstantCommentContentCard) {
            return this.canDeleteComment(((NoteEditorInstantCommentContentCard)noteEditorContentCard).getComment());
        }
        return false;
    }

    @Override
    public boolean allowsSettingStatusForItemOfCard(NoteEditorContentCard noteEditorContentCard) {
        return false;
    }

    @Override
    public boolean allowsShowingCommentThreads() {
        return true;
    }

    @Override
    public void appendAnnotationStateChange(NoteEditorAnnotationContentCard noteEditorAnnotationContentCard, AnnotationStateChange annotationStateChange) {
        // The card argument is not used; the state change goes to this model's annotation.
        this.annotationProvider.appendAnnotationState(this.annotation, annotationStateChange);
    }

    @Override
    public boolean canAddNewComments() {
        // canAddComments is always true, so this is true exactly while no draft is open.
        return this.currentlyEditedCommentDraft == null && this.canAddComments();
    }

    @Override
    public boolean canDeleteAnnotation() {
        return false;
    }

    @Override
    public NoteEditorContentCard createNewEmptyReplyAnnotationCardItem() {
        NoteEditorAddNewInstantCommentCard draft = this.currentlyEditedCommentDraft;
        String authorName = this.getCurrentAuthorName();
        // A draft that already has text is replaced by a fresh one; without any draft a new one is started.
        if (draft == null || TextUtils.isEmpty(draft.getContentText())) {
            if (draft == null) {
                // The refresh republishes the list so the new draft card appears after the
                // comments.
                this.currentlyEditedCommentDraft = new NoteEditorAddNewInstantCommentCard("Note", this.annotation, authorName, this.makeNewCardId().longValue());
                if (this.listener != null) {
                    this.listener.onCapabilitiesChanged(this);
                }
                this.refreshCommentsAsync();
            }
        } else {
            // The draft's text is posted first. The new draft takes a fresh id from makeNewCardId,
            // so it never shares an id with the draft it replaces.
            this.saveCurrentEdits();
            // No refresh is queued here; the list published after the post is built from whatever
            // draft this field holds when that task runs.
            this.currentlyEditedCommentDraft = new NoteEditorAddNewInstantCommentCard("Note", this.annotation, authorName, this.makeNewCardId().longValue());
            if (this.listener != null) {
                this.listener.onCapabilitiesChanged(this);
            }
        }
        return this.currentlyEditedCommentDraft;
    }

    @Override
    public void deleteAnnotationReplies(NoteEditorContentCard noteEditorContentCard) {
    }

    @Override
    public boolean deleteAnnotation(NoteEditorContentCard noteEditorContentCard) {
        final InstantComment instantComment;
        if (noteEditorContentCard instanceof NoteEditorInstantCommentContentCard && this.canDeleteComment(instantComment = ((NoteEditorInstantCommentContentCard)noteEditorContentCard).getComment())) {
            this.publishAsyncComments(new Callable<List<InstantComment>>(){

                @Override
                public List<InstantComment> call() throws Exception {
                    return InstantCommentEditorModel.this.annotationProvider.removeCommentFromAnnotation(instantComment, InstantCommentEditorModel.this.annotation);
                }
            });
        }
        return false;
    }

    @Override
    public void discardCurrentEdits() {
        // Drops the draft text without posting it; the refresh publishes the list without the
        // draft card.
        this.currentlyEditedCommentDraft = null;
        if (this.listener != null) {
            this.listener.onCapabilitiesChanged(this);
        }
        this.refreshCommentsAsync();
    }

    @Override
    public Observable<List<NoteEditorContentCard>> getCommentThreadObservable() {
        // Until a fetch task has run, each call queues another refresh; later subscribers get the
        // latest list replayed.
        if (this.currentCommentCards == null) {
            this.refreshCommentsAsync();
        }
        return this.cardPublisher;
    }

    @Override
    public String getCurrentAuthorName() {
        String creator = this.annotationPreferences.getAnnotationCreator();
        if (creator == null) {
            // Never returns null, so author comparisons and posted comments use the empty string
            // instead.
            creator = "";
        }
        return creator;
    }

    @Override
    public String getCurrentIconName() {
        return null;
    }

    @Override
    public NoteEditorContentCard getEditedAnnotationCardItem() {
        if (this.currentCommentCards != null) {
            // With a cached empty list this starts a draft, which also queues a refresh.
            return this.currentCommentCards.isEmpty() ? this.createNewEmptyReplyAnnotationCardItem() : this.currentCommentCards.get(0);
        }
        // Fetches synchronously on the calling thread and publishes straight to the subject,
        // bypassing the worker.
        this.currentCommentCards = this.fetchFreshCommentCards();
        this.cardPublisher.onNext(this.currentCommentCards);
        // The first card is taken as the edited item. With no comments and no draft, the list is
        // empty and a new draft is started instead.
        return this.currentCommentCards.isEmpty() ? this.createNewEmptyReplyAnnotationCardItem() : this.currentCommentCards.get(0);
    }

    @Override
    public int getNoteAnnotationColor() {
        return this.annotation.getColor();
    }

    @Override
    public List<Integer> getStyleBoxPickerColors() {
        return null;
    }

    @Override
    public List<String> getStyleBoxPickerIcons() {
        return null;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public boolean hasImmediateCardItem() {
        // True only after a fetch found at least one card; a draft counts as one.
        return this.currentCommentCards != null && this.currentCommentCards.size() > 0;
    }

    @Override
    public boolean isAnnotationContentSharingEnabled() {
        return false;
    }

    @Override
    public boolean isAnnotationEditingEnabled() {
        return false;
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

    /**
     * Pre-increments, so ids are unique within this model only.
     */
    private Long makeNewCardId() {
        this.lastCommentCardId = this.lastCommentCardId + 1L;
        return this.lastCommentCardId;
    }

    @Override
    public void onAnnotationCreated(Annotation createdAnnotation) {
    }

    @Override
    public void onAnnotationRemoved(Annotation removedAnnotation) {
        // Matches by identity, so only this exact instance counts; dropping the draft and
        // unsubscribing complete the stream before the listener is told.
        if (removedAnnotation == this.annotation) {
            this.currentlyEditedCommentDraft = null;
            this.unsubscribeAnnotation();
            if (this.listener != null) {
                this.listener.onExternalInvalidation(this);
            }
        }
    }

    @Override
    public void onAnnotationUpdated(Annotation updatedAnnotation) {
        // Any update to this instance queues a refresh; other annotations are ignored.
        if (updatedAnnotation == this.annotation) {
            this.refreshCommentsAsync();
        }
    }

    @Override
    public void onAnnotationZOrderChanged(int pageIndex, List<Annotation> oldOrder, List<Annotation> newOrder) {
    }

    @Override
    public void saveAnnotation(NoteEditorContentCard noteEditorContentCard) {
    }

    @Override
    public void saveAnnotations(List<NoteEditorContentCard> cards) {
        // Each card goes to saveAnnotation, which does nothing.
        Iterator<NoteEditorContentCard> iterator = cards.iterator();
        while (iterator.hasNext()) {
            this.saveAnnotation(iterator.next());
        }
    }

    @Override
    public void saveCurrentEdits() {
        final NoteEditorAddNewInstantCommentCard draft = this.currentlyEditedCommentDraft;
        if (draft == null) {
            return;
        }
        // Clearing the draft first lets canAddNewComments turn true at once; the text comes from
        // the captured draft, while the author name is read when the task runs.
        this.currentlyEditedCommentDraft = null;
        if (this.listener != null) {
            this.listener.onCapabilitiesChanged(this);
        }
        this.publishAsyncComments(new Callable<List<InstantComment>>(){

            @Override
            public List<InstantComment> call() throws Exception {
                return InstantCommentEditorModel.this.annotationProvider.attachNewCommentWithTextToAnnotation(draft.getContentText(), InstantCommentEditorModel.this.getCurrentAuthorName(), InstantCommentEditorModel.this.annotation);
            }
        });
    }

    @Override
    public void setLastNoteColor(int color) {
        // Stores the color as the last used note color for this annotation's variant; the
        // annotation itself keeps its color.
        this.annotationPreferences.setColor(AnnotationTool.NOTE, this.annotation.getInternal().getVariant(), color);
    }

    @Override
    public void setLastNoteIcon(String iconName) {
    }

    @Override
    public void setModelChangeListener(NoteEditorContract.ModelChangeListener modelChangeListener) {
        this.listener = modelChangeListener;
    }

    @Override
    public void unsubscribeAnnotation() {
        // A second call returns here, so completion and disposal happen once.
        if (!this.isSubscribed) {
            return;
        }
        this.isSubscribed = false;
        this.annotation.getInternal().removeOnAnnotationUpdatedListener(this);
        this.cardPublisher.onComplete();
        this.cardRefreshWorker.dispose();
    }

    @Override
    public void updateAnnotationColor(NoteEditorAnnotationContentCard noteEditorAnnotationContentCard, int color) {
    }

    @Override
    public void updateAnnotationContents(NoteEditorContentCard noteEditorContentCard, String contents) {
        // Only the open draft takes text; edits to other cards are ignored, and the draft text
        // stays in memory until saveCurrentEdits posts it.
        if (noteEditorContentCard == this.currentlyEditedCommentDraft) {
            noteEditorContentCard.setContentText(contents);
        }
    }

    @Override
    public void updateAnnotationIconName(NoteEditorAnnotationContentCard noteEditorAnnotationContentCard, String iconName) {
    }

}
