/*
 * Hosts a single PdfUiFragment in a FrameLayout made in code and forwards the PdfUi calls (page
 * index, document coordinator) to it. On first creation it adds the fragment and hands it the
 * intent's data URI; after recreation the fragment manager restores the fragment, so neither step
 * repeats. The options menu comes from a PdfActivityMenuConfiguration made anew for each callback
 * with the fragment's current document, and item clicks go to the fragment first.
 */
package com.pspdfkit.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.pspdfkit.R;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.jni.NativeLicenseFeatures;
import com.pspdfkit.internal.ui.PdfActivityUserInterfaceCoordinator;
import com.pspdfkit.internal.ui.menu.PdfActivityMenuConfiguration;
import com.pspdfkit.internal.ui.redaction.RedactionUiCoordinator;
import com.pspdfkit.internal.ui.redaction.RedactionUiCoordinatorProvider;

/**
 * An activity that shows the PDF of its intent's data in a {@link PdfUiFragment}, with the items of
 * {@link PdfActivityMenuConfiguration} in its options menu. Its theme is the app's and must be an AppCompat theme.
 */
public class PdfActivity extends AppCompatActivity implements PdfUi {
    private PdfUiFragment pdfUiFragment;
    @Nullable private RedactionUiCoordinator redactionUiCoordinator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container gets a fixed id so the fragment manager can find the restored fragment in
        // it after recreation.
        final FrameLayout layout = new FrameLayout(this);
        layout.setId(R.id.pspdf__activity_fragment_container);
        setContentView(layout);
        // Null on first start; after recreation the existing fragment is reused rather than joined
        // by a second one.
        pdfUiFragment = (PdfUiFragment) getSupportFragmentManager().findFragmentById(R.id.pspdf__activity_fragment_container);
        if (pdfUiFragment == null) {
            pdfUiFragment = new PdfUiFragment();
            // commitNow runs the transaction synchronously, so the fragment is added before its
            // coordinator is used below.
            getSupportFragmentManager().beginTransaction().add(R.id.pspdf__activity_fragment_container, pdfUiFragment).commitNow();
            if (getIntent().getData() != null) {
                // Opened without a password; with no data in the intent, no document is set.
                pdfUiFragment.getDocumentCoordinator().setDocument(DocumentDescriptor.fromUri(getIntent().getData(), null));
            }
        }
        // Redactions are applied through the activity only with the licence's redaction feature.
        redactionUiCoordinator = new RedactionUiCoordinatorProvider(true, Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.REDACTION))
            .createCoordinator(new PdfActivityUserInterfaceCoordinator(this));
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        final PdfActivityMenuConfiguration configuration = getMenuConfiguration();
        // Each default item id is added with the title, icon and show-as-action mode the
        // configuration gives for it, in the configuration's order.
        for (int itemId : configuration.getDefaultMenuItemIds()) {
            menu.add(Menu.NONE, itemId, Menu.NONE, configuration.getMenuItemTitle(itemId))
                .setIcon(configuration.getMenuItemIconId(itemId))
                .setShowAsAction(configuration.getShowAsAction(itemId));
        }
        return true;
    }

    /** The items act on the document shown, once it is loaded; printing also needs the licence. */
    @Override
    public boolean onPrepareOptionsMenu(@NonNull Menu menu) {
        final PdfActivityMenuConfiguration configuration = getMenuConfiguration();
        for (int itemId : configuration.getDefaultMenuItemIds()) {
            final MenuItem item = menu.findItem(itemId);
            // Items not found in the menu are skipped rather than failing.
            if (item != null) item.setEnabled(configuration.isMenuItemEnabled(itemId));
        }
        return true;
    }

    @NonNull
    private PdfActivityMenuConfiguration getMenuConfiguration() {
        // Built anew on each call from a default PdfActivityConfiguration and the fragment's
        // current document, which is null while it loads.
        final PdfActivityMenuConfiguration configuration = new PdfActivityMenuConfiguration(this, new PdfActivityConfiguration.Builder(this).build());
        configuration.setDocument(pdfUiFragment.getDocument());
        return configuration;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The fragment's implementation handles the id first; only ids it doesn't consume reach
        // the AppCompat default handling.
        return pdfUiFragment.getImplementation().onOptionsItemSelectedById(item.getItemId()) || super.onOptionsItemSelected(item);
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
