/*
 * Shows an Instant document in a PdfFragment and adds the comment threads of the document's server
 * layer. Both factories build the same arguments as the base fragment. Only the second one also
 * sets commentProvider, which lives in the instance and not in the arguments. onCreate installs
 * the Instant views factory on every creation, and createCommentEditorModel hands out a thread
 * model only while commentProvider is set.
 */
package com.pspdfkit.instant.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.instant.internal.annotations.InstantAnnotationProviderImpl;
import com.pspdfkit.instant.internal.annotations.comments.InstantCommentEditorModel;
import com.pspdfkit.instant.internal.jni.NativeServerDocumentLayer;
import com.pspdfkit.instant.internal.views.annotations.InstantAnnotationViewsFactoryImpl;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.ui.PdfFragment;

/**
 * A {@link PdfFragment} for a document of an Instant server: the annotations whose images are assets of the
 * server show how their download goes until the image is there. Given the document's server layer, the note
 * editor of a comment root shows the annotation's comment thread.
 */
public class InstantPdfFragment extends PdfFragment {
    /** The comment threads of the document's layer (not kept when the fragment is made anew). */
    @Nullable private InstantAnnotationProviderImpl commentProvider;

    /** A fragment that shows the Instant document downloaded to the file at the Uri. */
    @NonNull
    public static InstantPdfFragment newInstance(@NonNull Uri documentUri, @NonNull PdfConfiguration configuration) {
        final InstantPdfFragment fragment = new InstantPdfFragment();
        // Copies the arguments of a base fragment made from the same Uri and configuration, so the
        // base class finds them where it reads them; that other fragment is not used after this
        // line.
        fragment.setArguments(PdfFragment.newInstance(documentUri, configuration).getArguments());
        return fragment;
    }

    /** A fragment that shows the Instant document of the server layer, downloaded to the file at the Uri, with its comment threads. */
    @NonNull
    public static InstantPdfFragment newInstance(@NonNull NativeServerDocumentLayer documentLayer, @NonNull Uri documentUri,
                                                 @NonNull PdfConfiguration configuration) {
        final InstantPdfFragment fragment = newInstance(documentUri, configuration);
        // Set on the instance after construction, so a fragment restored from saved state has the
        // arguments but a null commentProvider, and createCommentEditorModel then returns null.
        fragment.commentProvider = new InstantAnnotationProviderImpl(documentLayer);
        return fragment;
    }

    /** The note editor's model of a comment root's thread; null for other annotations, or without the layer. */
    @Nullable
    public NoteEditorContract.Model createCommentEditorModel(@NonNull Context context, @NonNull Annotation annotation) {
        // Either condition gives null: no layer was given, or the annotation's internal data
        // reports no Instant comments.
        if (commentProvider == null || !annotation.getInternal().hasInstantComments()) {
            return null;
        }
        return new InstantCommentEditorModel(context, annotation, getAnnotationPreferences(), commentProvider);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getInternal().getViewCoordinator().setAnnotationViewsFactory(
            new InstantAnnotationViewsFactoryImpl(requireContext(), this, getConfiguration()));
    }
}
