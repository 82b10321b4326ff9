/*
 * Extends DataProvider with a three-step write: startWrite, any number of write calls, then
 * finishWrite.
 */
package com.pspdfkit.document.providers;

import androidx.annotation.NonNull;

/** A data provider that can also be written, e.g. where a signed document goes. */
public interface WritableDataProvider extends DataProvider {
    /** Starts replacing the data with what is written until finishWrite; false when it can't be written. */
    boolean startWrite();

    boolean write(@NonNull byte[] data);

    boolean finishWrite();
}
