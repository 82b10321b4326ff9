/*
 * Single observer that drops the success value and only logs errors.
 */
package com.pspdfkit.internal.utilities.rx;

import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.observers.DisposableSingleObserver;

public class SimpleSingleObserver<T> extends DisposableSingleObserver<T> {

    @Override
    public void onSuccess(T t) {
        // Nothing to do.
    }

    @Override
    public void onError(Throwable e) {
        // The error is logged under the PSPDFKit tag and is not rethrown.
        PdfLog.e("PSPDFKit", e, "Exception in observer!");
    }
}
