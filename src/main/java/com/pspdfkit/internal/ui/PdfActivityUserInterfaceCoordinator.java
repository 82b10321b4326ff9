/*
 * Holds the PdfActivity passed in and hands it out unchanged, so screen parts reach the activity
 * through one shared object.
 */
package com.pspdfkit.internal.ui;

import androidx.annotation.NonNull;

import com.pspdfkit.ui.PdfActivity;

/** What the parts of a {@link PdfActivity}'s screen reach the activity through. */
public class PdfActivityUserInterfaceCoordinator {
    @NonNull private final PdfActivity activity;

    public PdfActivityUserInterfaceCoordinator(@NonNull PdfActivity activity) {
        this.activity = activity;
    }

    @NonNull
    public PdfActivity getActivity() {
        return activity;
    }
}
