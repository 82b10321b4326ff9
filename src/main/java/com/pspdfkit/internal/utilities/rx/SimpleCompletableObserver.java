/*
 * Completable observer whose only reaction is to log a delivered error; completion is ignored.
 */
package com.pspdfkit.internal.utilities.rx;

import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.observers.DisposableCompletableObserver;

public class SimpleCompletableObserver extends DisposableCompletableObserver {
    @Override
    public void onComplete() {
        // Nothing to do.
    }

    @Override
    public void onError(Throwable e) {
        // The error is logged under the PSPDFKit tag with its throwable and is not rethrown.
        PdfLog.e("PSPDFKit", e, "Exception in observer!");
    }
}
