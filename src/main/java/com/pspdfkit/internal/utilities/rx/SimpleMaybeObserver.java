/*
 * Maybe observer that discards any emitted value and completion, and reacts only to errors.
 */
package com.pspdfkit.internal.utilities.rx;

import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.observers.DisposableMaybeObserver;

public class SimpleMaybeObserver<T> extends DisposableMaybeObserver<T> {

    @Override
    public void onSuccess(T t) {
        // Nothing to do.
    }

    @Override
    public void onError(Throwable e) {
        // The error is logged under the PSPDFKit tag and is not rethrown.
        PdfLog.e("PSPDFKit", e, "Exception in observer!");
    }

    @Override
    public void onComplete() {
        // Nothing to do.
    }
}
