/*
 * Keeps the fragment's documents in an inner coordinator, whose setDocument and setVisibleDocument
 * record the visible descriptor and call showDocument. That method either points the existing
 * child PdfFragment at the new source or creates one in the container made by onCreateView. Before
 * the view exists, showDocument does nothing, and onViewCreated shows the recorded document later.
 * Printing and saving live in a PdfUiImpl from a ViewModel, attached between onStart and onStop. A
 * content-editing fab coordinator is bound to the child fragment while the view lives.
 */
package com.pspdfkit.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.pspdfkit.R;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.document.DocumentSource;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.ui.PdfUiImpl;
import com.pspdfkit.internal.ui.contentediting.ContentEditingFabsCoordinator;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link PdfUi} as a fragment: it shows the visible document of its {@link DocumentCoordinator} in a
 * {@link PdfFragment} and offers printing and saving a copy of it.
 */
public class PdfUiFragment extends Fragment implements PdfUi {
    static final String ARG_DOCUMENT_URI = "PSPDFKit.DocumentUri";
    static final String ARG_CONFIGURATION = "PSPDFKit.Configuration";
    static final String ARG_IMAGE_DOCUMENT = "PSPDFKit.ImageDocument";

    /** Keeps the screen's printing and saving across recreations of the activity. */
    public static final class ImplementationHolder extends ViewModel {
        /**
         * Because it is held in a ViewModel scoped to the fragment, the same PdfUiImpl comes back
         * after recreation, while the fields below start fresh.
         */
        final PdfUiImpl implementation = new PdfUiImpl();
    }

    private final DocumentCoordinatorImpl documentCoordinator = new DocumentCoordinatorImpl();
    private PdfUiImpl implementation;
    @Nullable private ContentEditingFabsCoordinator contentEditingFabsCoordinator;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        implementation = new ViewModelProvider(this).get(ImplementationHolder.class).implementation;
        // The document a PdfUiFragmentBuilder gave.
        final Uri documentUri = getArguments() == null ? null : getArguments().getParcelable(ARG_DOCUMENT_URI);
        // Only a document not yet set is taken from the arguments, and a missing image flag reads
        // as false. At this point there is no view yet, so showDocument returns early and
        // onViewCreated shows the document.
        if (documentUri != null && documentCoordinator.visibleDocument == null) {
            documentCoordinator.setDocument(getArguments().getBoolean(ARG_IMAGE_DOCUMENT)
                ? DocumentDescriptor.fromImageUri(documentUri) : DocumentDescriptor.fromUri(documentUri, null));
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final FrameLayout root = new FrameLayout(inflater.getContext());
        final FrameLayout layout = new FrameLayout(inflater.getContext());
        layout.setId(R.id.pspdf__fragment_container);
        root.addView(layout);
        // With attachToRoot true, the buttons become later children of the root FrameLayout, so
        // they draw on top of the document container.
        inflater.inflate(R.layout.pspdf__create_text_block_buttons, root, true);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment that shows a document is restored by the fragment manager itself.
        if (getPdfFragment() == null && documentCoordinator.visibleDocument != null) {
            showDocument(documentCoordinator.visibleDocument);
        } else if (getPdfFragment() != null && contentEditingFabsCoordinator == null) {
            contentEditingFabsCoordinator = new ContentEditingFabsCoordinator(getPdfFragment(), new PSPDFKitViews(view), getPdfFragment().getConfiguration());
        }
    }

    @Override
    public void onDestroyView() {
        // This undoes the binding made in onViewCreated or showDocument, and resetting to null
        // lets the next view bind a fresh one.
        if (contentEditingFabsCoordinator != null) {
            contentEditingFabsCoordinator.unbind();
            contentEditingFabsCoordinator = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        implementation.onAttach(this);
    }

    @Override
    public void onStop() {
        // Detaching comes before super.onStop, so the PdfUiImpl is let go while the fragment is
        // still started.
        implementation.onDetach();
        super.onStop();
    }

    /** The fragment showing the visible document, or null while the view isn't made. */
    @Nullable
    public PdfFragment getPdfFragment() {
        // getChildFragmentManager throws while the fragment isn't attached, so the isAdded check
        // must come first.
        if (!isAdded()) return null;
        return (PdfFragment) getChildFragmentManager().findFragmentById(R.id.pspdf__fragment_container);
    }

    /** The document shown, or null while none is loaded. */
    @Nullable
    public PdfDocument getDocument() {
        final PdfFragment pdfFragment = getPdfFragment();
        return pdfFragment == null ? null : pdfFragment.getDocument();
    }

    /** Printing and saving a copy of the document shown. */
    @NonNull
    public PdfUiImpl getImplementation() {
        return implementation;
    }

    @Override
    public int getPageIndex() {
        final PdfFragment pdfFragment = getPdfFragment();
        // With no child fragment there is no page, so 0 is returned as the PdfUi contract states.
        return pdfFragment == null ? 0 : pdfFragment.getPageIndex();
    }

    @Override
    public void setPageIndex(int pageIndex) {
        final PdfFragment pdfFragment = getPdfFragment();
        // Without a child fragment, the requested page is dropped rather than kept for later.
        if (pdfFragment != null) {
            pdfFragment.setPageIndex(pageIndex);
        }
    }

    @NonNull
    @Override
    public DocumentCoordinator getDocumentCoordinator() {
        return documentCoordinator;
    }

    private void showDocument(@NonNull DocumentDescriptor descriptor) {
        // Without a view there is no container, but the caller has already stored the descriptor
        // for onViewCreated to show.
        if (getView() == null) return;
        final DocumentSource source = descriptor.getDocumentSource();
        final PdfFragment pdfFragment = getPdfFragment();
        // An existing fragment is reused and only its source changes, so its configuration and fab
        // coordinator stay as they are.
        if (pdfFragment != null) {
            pdfFragment.setCustomPdfSource(source);
            return;
        }
        // A source without a file uri still needs some uri for the factory methods, and its real
        // source is set on the fragment right after creation.
        final Uri uri = source.getFileUri() != null ? source.getFileUri() : Uri.EMPTY;
        final PdfActivityConfiguration configuration = getArguments() == null ? null : (PdfActivityConfiguration) getArguments().getSerializable(ARG_CONFIGURATION);
        // Without a configuration argument, a default-built PdfConfiguration applies.
        final PdfConfiguration pdfConfiguration = configuration == null ? new PdfConfiguration.Builder().build() : configuration.getConfiguration();
        final PdfFragment newFragment = descriptor.isImageDocument()
            ? PdfFragment.newImageInstance(uri, pdfConfiguration) : PdfFragment.newInstance(uri, source.getPassword(), pdfConfiguration);
        newFragment.setCustomPdfSource(source);
        // commitNow adds the fragment synchronously, so getPdfFragment and the coordinator below
        // see it at once.
        getChildFragmentManager().beginTransaction().add(R.id.pspdf__fragment_container, newFragment).commitNow();
        contentEditingFabsCoordinator = new ContentEditingFabsCoordinator(newFragment, new PSPDFKitViews(requireView()), newFragment.getConfiguration());
    }

    private final class DocumentCoordinatorImpl implements DocumentCoordinator {
        private final List<DocumentDescriptor> documents = new ArrayList<>();
        @Nullable private DocumentDescriptor visibleDocument;

        @Override
        public void setDocument(@NonNull DocumentDescriptor documentDescriptor) {
            // The whole list is replaced, so afterwards the descriptor is the only document and
            // also the visible one.
            documents.clear();
            documents.add(documentDescriptor);
            visibleDocument = documentDescriptor;
            showDocument(documentDescriptor);
        }

        @Override
        public boolean addDocument(@NonNull DocumentDescriptor documentDescriptor) {
            // Duplicates, judged by equals, are refused with false, and adding never changes what
            // is shown.
            if (documents.contains(documentDescriptor)) return false;
            documents.add(documentDescriptor);
            return true;
        }

        @Override
        public boolean setVisibleDocument(@NonNull DocumentDescriptor documentDescriptor) {
            // Only a descriptor already added can be made visible; otherwise nothing changes and
            // false is returned.
            if (!documents.contains(documentDescriptor)) return false;
            visibleDocument = documentDescriptor;
            showDocument(documentDescriptor);
            return true;
        }

        @Nullable
        @Override
        public DocumentDescriptor getVisibleDocument() {
            return visibleDocument;
        }
    }
}
