package com.pspdfkit.internal.utilities.rx;

import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.observers.b_2;

/**
 * Observer that ignores success and completion values and only logs errors.
 */
public class SimpleMaybeObserver<T> extends b_2 {

    @Override
    public void onSuccess(T t) {
        // Nothing to do.
    }

    @Override
    public void onError(Throwable e) {
        PdfLog.e("PSPDFKit", e, "Exception in observer!");
    }

    @Override
    public void onComplete() {
        // Nothing to do.
    }
}
