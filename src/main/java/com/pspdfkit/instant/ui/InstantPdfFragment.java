package com.pspdfkit.instant.ui;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.instant.internal.views.annotations.InstantAnnotationViewsFactoryImpl;
import com.pspdfkit.ui.PdfFragment;

/**
 * A {@link PdfFragment} for a document of an Instant server: the annotations whose images are assets of the
 * server show how their download goes until the image is there.
 */
public class InstantPdfFragment extends PdfFragment {

    /** A fragment that shows the Instant document downloaded to the file at the Uri. */
    @NonNull
    public static InstantPdfFragment newInstance(@NonNull Uri documentUri, @NonNull PdfConfiguration configuration) {
        final InstantPdfFragment fragment = new InstantPdfFragment();
        fragment.setArguments(PdfFragment.newInstance(documentUri, configuration).getArguments());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getInternal().getViewCoordinator().setAnnotationViewsFactory(
            new InstantAnnotationViewsFactoryImpl(requireContext(), this, getConfiguration()));
    }
}
