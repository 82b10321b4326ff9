package com.pspdfkit.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.pspdfkit.R;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.jni.NativeLicenseFeatures;
import com.pspdfkit.internal.ui.PdfActivityUserInterfaceCoordinator;
import com.pspdfkit.internal.ui.redaction.RedactionUiCoordinator;
import com.pspdfkit.internal.ui.redaction.RedactionUiCoordinatorProvider;

/**
 * An activity that shows the PDF of its intent's data in a {@link PdfUiFragment}. Its theme is the app's
 * and must be an AppCompat theme.
 */
public class PdfActivity extends AppCompatActivity implements PdfUi {
    private PdfUiFragment pdfUiFragment;
    @Nullable private RedactionUiCoordinator redactionUiCoordinator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout layout = new FrameLayout(this);
        layout.setId(R.id.pspdf__activity_fragment_container);
        setContentView(layout);
        pdfUiFragment = (PdfUiFragment) getSupportFragmentManager().findFragmentById(R.id.pspdf__activity_fragment_container);
        if (pdfUiFragment == null) {
            pdfUiFragment = new PdfUiFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.pspdf__activity_fragment_container, pdfUiFragment).commitNow();
            if (getIntent().getData() != null) {
                pdfUiFragment.getDocumentCoordinator().setDocument(DocumentDescriptor.fromUri(getIntent().getData(), null));
            }
        }
        // Redactions are applied through the activity only with the licence's redaction feature.
        redactionUiCoordinator = new RedactionUiCoordinatorProvider(true, Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.REDACTION))
            .createCoordinator(new PdfActivityUserInterfaceCoordinator(this));
    }

    /** The fragment that shows the documents. */
    @NonNull
    public PdfUiFragment getPdfUiFragment() {
        return pdfUiFragment;
    }

    /** Applies the redactions of the document shown; null without the licence's redaction feature. */
    @Nullable
    public RedactionUiCoordinator getRedactionUiCoordinator() {
        return redactionUiCoordinator;
    }

    @Override
    public int getPageIndex() {
        return pdfUiFragment.getPageIndex();
    }

    @Override
    public void setPageIndex(int pageIndex) {
        pdfUiFragment.setPageIndex(pageIndex);
    }

    @NonNull
    @Override
    public DocumentCoordinator getDocumentCoordinator() {
        return pdfUiFragment.getDocumentCoordinator();
    }
}
