/*
 * Supplies accessibility data for one page view. It reports the view as scrollable when the
 * document has more than one page and offers forward or backward scroll actions depending on the
 * current page. It adds the page's text to populated events and carries out those actions by
 * moving to the next or previous page. The document and page index are fixed at construction,
 * while the current page and page count are read live from the DocumentView on each query.
 */
package com.pspdfkit.internal.views.page;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.AccessibilityDelegateCompat;

import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.utils.PdfLog;

import java.util.concurrent.locks.Lock;

public class PageViewAccessibilityDelegate extends AccessibilityDelegateCompat {
    private static final String LOG_TAG = "PSPDFKit.Accessibility";

    private final DocumentView documentView;
    private final InternalPdfDocument document;
    private final int pageIndex;

    public PageViewAccessibilityDelegate(
            final DocumentView documentView, final InternalPdfDocument document, final int pageIndex) {
        this.documentView = documentView;
        this.document = document;
        this.pageIndex = pageIndex;
    }

    /**
     * Read on every call, so each check sees the page that is current at that moment.
     */
    private int getPage() {
        return documentView.getPage();
    }

    private int getPageCount() {
        return documentView.getPageCount();
    }

    @Override
    public void onInitializeAccessibilityEvent(
            @NonNull final View host, @NonNull final AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        event.setClassName(PageView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(
            @NonNull final View host, @NonNull final AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(DocumentView.class.getName());

        // A single-page document is reported as not scrollable.
        info.setScrollable(getPageCount() > 1);

        // The forward action, which performAccessibilityAction maps to the next page, is offered
        // only when a later page exists. With 5 pages, pages 0 to 3 qualify and page 4 does not.
        if ((getPage() >= 0) && (getPage() < (getPageCount() - 1))) {
            info.addAction(4096);
        }

        // The backward action is offered only when an earlier page exists. With 5 pages, pages 1
        // to 4 qualify.
        if ((getPage() > 0) && (getPage() < getPageCount())) {
            info.addAction(8192);
        }
    }

    @Override
    public void onPopulateAccessibilityEvent(@NonNull View host, @NonNull AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(host, event);
        PdfLog.d(LOG_TAG, "[POPULATE] %s", event.toString());

        // Retrieving the text can take some time, so skip it if the document lock isn't
        // available right away to keep the UI responsive.
        final Lock documentLock = document.getDocumentLock();
        // tryLock returns at once; if another thread holds the lock, the event is sent without
        // page text.
        if (!documentLock.tryLock()) {
            return;
        }
        try {
            String text = document.getPageText(pageIndex);
            // Null or empty text adds nothing to the event.
            if (!TextUtils.isEmpty(text)) {
                event.getText().add(text);
            }
        } finally {
            // Runs even if getPageText throws, so the lock is never left held.
            documentLock.unlock();
        }
    }

    @Override
    public boolean performAccessibilityAction(
            @NonNull final View host, final int action, @Nullable final Bundle args) {
        // Actions handled by the base class take precedence; only unhandled ones reach the switch.
        if (super.performAccessibilityAction(host, action, args)) {
            return true;
        }

        switch (action) {
            case 4096:
                {
                    // Rechecks the bounds advertised in onInitializeAccessibilityNodeInfo, since
                    // the page may have changed in between. Out of range falls through to return
                    // false.
                    if (getPage() >= 0 && getPage() < (getPageCount() - 1)) {
                        documentView.gotoNextPage(true); // always animate page scrolling
                        return true;
                    }

                    break;
                }

            case 8192:
                {
                    if (getPage() > 0 && getPage() < getPageCount()) {
                        documentView.gotoPreviousPage(true); // always animate page scrolling
                        return true;
                    }

                    break;
                }
        }

        // Unknown actions and page moves that fall out of range report not handled.
        return false;
    }
}
