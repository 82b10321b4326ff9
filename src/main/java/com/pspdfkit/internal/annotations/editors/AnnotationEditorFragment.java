/*
 * Provides the shared base for annotation editor dialogs: it keeps the edited annotation as a
 * parcelable reference, styles and sizes the dialog by device type, and reports dismissal together
 * with a delete flag. setFragment copies configuration, preferences and document from a
 * PdfFragment and registers for annotation events, while bindAnnotation stores the annotation and
 * fires the onAnnotationBound hook. On recreation the reference is saved in onSaveInstanceState,
 * read back in onViewCreated, and resolved against the document by internalRestore, which delivers
 * the annotation to onAnnotationBound on the main thread. Annotation event registration is added
 * in onStart and removed in onStop.
 */
package com.pspdfkit.internal.annotations.editors;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.annotations.ParceledAnnotation;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener;
import com.pspdfkit.internal.utilities.DeviceUtils;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.core.Maybe;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.List;

/**
 * Abstract class to facilitate certain behaviors all annotation editors need.
 */
public abstract class AnnotationEditorFragment extends DialogFragment implements AnnotationProvider.OnAnnotationUpdatedListener {

    /**
     * Listener for when a dialog is dismissed.
     */
    public interface OnDismissListener {
        /**
         * Called when the dialog, this editor is wrapped in, is dismissed.
         *
         * @param fragment AnnotationEditor fragment that called this
         * @param delete Whether the edited annotation got deleted
         */
        void onEditorFragmentDismissed(@Nullable AnnotationEditorFragment fragment, boolean delete);
    }

    /**
     * Tag for the warning logged when restoring the annotation fails.
     */
    private static final String LOG_TAG = "PSPDFKit.AnnotationEditor";
    /**
     * Bundle key shared by onSaveInstanceState and onViewCreated.
     */
    private static final String STATE_ANNOTATION = "annotation";

    /**
     * Set only by dismissAndDeleteAnnotation, and passed as the delete flag to the dismiss
     * listener in onDismiss.
     */
    private boolean removeAnnotationOnDismiss = false;

    private @Nullable InternalPdfDocument document;
    private @Nullable PdfConfiguration configuration;
    private @Nullable AnnotationPreferencesManager annotationPreferences;
    private @Nullable AnnotationConfigurationRegistry annotationConfiguration;
    protected @Nullable OnEditRecordedListener onEditRecordedListener;
    protected @Nullable PdfFragment fragment;
    private @Nullable OnDismissListener onDismissListener;
    /**
     * Null until bindAnnotation runs or a saved bundle is read in onViewCreated.
     */
    private @Nullable ParceledAnnotation boundAnnotation;

    /**
     * Does nothing unless both the reference and the document are set, so restoration waits for
     * whichever of onViewCreated or restoreAnnotation supplies the missing piece last; failures
     * are only logged.
     */
    private void internalRestore() {
        if (boundAnnotation != null && document != null) {
            boundAnnotation.getAnnotation(document).observeOn(AndroidSchedulers.mainThread()).subscribe(
                this::onAnnotationBound,
                throwable -> PdfLog.w(LOG_TAG, throwable, "Could not restore annotation from instance state.")
            );
        }
    }

    /**
     * Subclasses must call super. It runs on the caller's thread from bindAnnotation and on the
     * main thread after a restore.
     */
    @CallSuper
    protected void onAnnotationBound(@NonNull Annotation annotation) {}

    public final void bindAnnotation(@NonNull Annotation annotation) {
        // Binding the annotation already held is a no-op, so the hook does not fire twice for the
        // same annotation; a different annotation replaces the reference.
        if (!(boundAnnotation != null && boundAnnotation.holds(annotation))) {
            boundAnnotation = new ParceledAnnotation(annotation);
            onAnnotationBound(annotation);
        }
    }

    protected void dismissAndDeleteAnnotation() {
        // The flag must be set before dismiss, because dismiss leads to onDismiss, which reads it.
        removeAnnotationOnDismiss = true;
        dismiss();
    }

    public final @NonNull Maybe<? extends Annotation> getAnnotation(@NonNull InternalPdfDocument document) {
        // Requires a bound annotation: boundAnnotation is dereferenced without a null check.
        return boundAnnotation.getAnnotation(document);
    }

    /**
     * These getters return what setFragment copied from the PdfFragment, or what the setters
     * assigned, and null before either.
     */
    protected @Nullable AnnotationConfigurationRegistry getAnnotationConfiguration() {
        return annotationConfiguration;
    }

    protected @Nullable AnnotationPreferencesManager getAnnotationPreferences() {
        return annotationPreferences;
    }

    protected @Nullable PdfConfiguration getConfiguration() {
        return configuration;
    }

    protected @Nullable InternalPdfDocument getDocument() {
        return document;
    }

    /**
     * Empty defaults. Subclasses override the events they need, which arrive only while this
     * editor is registered with the PdfFragment.
     */
    @Override
    public void onAnnotationCreated(@NonNull Annotation annotation) {}

    @Override
    public void onAnnotationUpdated(@NonNull Annotation annotation) {}

    @Override
    public void onAnnotationZOrderChanged(int pageIndex, @NonNull List<Annotation> oldOrder, @NonNull List<Annotation> newOrder) {}

    @Override
    public void onAnnotationRemoved(@NonNull Annotation annotation) {}

    protected void hideKeyboard() {
        // Hide software keyboard if it was shown.
        final Context context = getContext();
        final Dialog dialog = getDialog();
        // Does nothing without a context, a dialog, or a focused view, since the window token
        // comes from the focused view.
        if (context != null && dialog != null && dialog.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public @NonNull Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // setStyle has to run before super.onCreateDialog, which builds the dialog with that
        // style: tablets get a floating dialog with no title, phones a full-screen panel.
        if (DeviceUtils.isTablet(getActivity())) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PSPDFKit_Dialog_Light);
        } else {
            setStyle(DialogFragment.STYLE_NO_FRAME,
                R.style.PSPDFKit_Dialog_Light_Panel_FullScreen);
        }

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The back key is consumed (true) and routed through dismiss, so onDismiss still reports
        // to the listener; other keys fall through.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
            return false;
        });

        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The listener is told after the base dismissal has run.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onEditorFragmentDismissed(this, removeAnnotationOnDismiss);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The reference may be null if nothing was bound.
        outState.putParcelable(STATE_ANNOTATION, boundAnnotation);
    }

    @CallSuper
    @Override
    public void onStart() {
        super.onStart();

        final Dialog dialog = getDialog();
        // Only tablets are resized; phones keep the full-screen style from onCreateDialog.
        if (dialog != null && dialog.getWindow() != null && DeviceUtils.isTablet(getActivity())) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int screenHeight = metrics.heightPixels;
            int screenWidth = metrics.widthPixels;

            // Make the editor dialog a bit smaller on landscape.
            int width;
            int height;
            // Portrait 1200x1920 gives 1020x1344; landscape 1920x1200 gives 960x1020, a narrower
            // window.
            if (screenHeight > screenWidth) {
                width = (int) (screenWidth * 0.85);
                height = (int) (screenHeight * 0.7);
            } else {
                width = (int) (screenWidth * 0.5);
                height = (int) (screenHeight * 0.85);
            }
            dialog.getWindow().setLayout(width, height);
        }

        // Pairs with the removal in onStop, so events arrive only while the editor is started.
        if (fragment != null) {
            fragment.addOnAnnotationUpdatedListener(this);
        }
    }

    @CallSuper
    @Override
    public void onStop() {
        super.onStop();

        if (fragment != null) {
            fragment.removeOnAnnotationUpdatedListener(this);
        }
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only on recreation. If the document is still null here, internalRestore waits until
        // restoreAnnotation supplies it.
        if (savedInstanceState != null) {
            boundAnnotation = savedInstanceState.getParcelable(STATE_ANNOTATION);
            internalRestore();
        }
    }

    /**
     * Restores the state of the annotation editor after a configuration change.
     *
     * @param fragment The fragment containing the current annotation's state that should be edited.
     * @param listener The {@link OnEditRecordedListener} that should be notified of changes in order to add them
     *                 to the undo manager.
     */
    public void restore(@NonNull PdfFragment fragment, @Nullable OnEditRecordedListener listener) {
        // setFragment may take the document from the fragment; that field is then handed back to
        // restoreAnnotation, which triggers the restore.
        setFragment(fragment, listener);
        restoreAnnotation(document);
    }

    public final void restoreAnnotation(@NonNull InternalPdfDocument document) {
        this.document = document;
        internalRestore();
    }

    public void setConfiguration(@Nullable PdfConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setDocument(@Nullable InternalPdfDocument document) {
        this.document = document;
    }

    /**
     * Sets the fragment with which this fragment will interact with.
     *
     * @param fragment The {@link PdfFragment} this annotation editor will interact with.
     * @param listener The {@link OnEditRecordedListener} that should be notified of changes in order to add them
     *                 to the undo manager of the fragment.
     */
    public void setFragment(@NonNull PdfFragment fragment, @Nullable OnEditRecordedListener listener) {
        this.fragment = fragment;
        this.onEditRecordedListener = listener;

        // The document is replaced only when the fragment has one, so a value from setDocument
        // otherwise stays; the cast assumes the internal document type.
        annotationConfiguration = fragment.getAnnotationConfiguration();
        annotationPreferences = fragment.getAnnotationPreferences();
        configuration = fragment.getConfiguration();
        if (fragment.getDocument() != null) {
            document = (InternalPdfDocument) fragment.getDocument();
        }

        // Registers right away, separately from the registration in onStart.
        fragment.addOnAnnotationUpdatedListener(this);
    }

    /**
     * Registers a callback to be invoked when the dialog in which editor fragment is displayed gets dismissed.
     *
     * @param listener The callback that will run
     */
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        this.onDismissListener = listener;
    }

}
