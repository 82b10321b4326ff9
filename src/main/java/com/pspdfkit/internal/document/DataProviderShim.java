/*
 * Adapts an app's DataProvider to the engine's NativeDataProvider. Reads pass straight through.
 * Writes are allowed only when the provider is a WritableDataProvider, and a write runs as
 * startWrite, then write calls, then finishWrite.
 */
package com.pspdfkit.internal.document;

import androidx.annotation.NonNull;

import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.document.providers.WritableDataProvider;
import com.pspdfkit.internal.jni.NativeDataProvider;

/** Lets the engine read from an app's data provider, and write to it when it is writable. */
public class DataProviderShim implements NativeDataProvider {
    @NonNull private final DataProvider dataProvider;

    public DataProviderShim(@NonNull DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public long getSize() {
        return dataProvider.getSize();
    }

    @NonNull
    @Override
    public byte[] read(long size, long offset) {
        return dataProvider.read(size, offset);
    }

    @Override
    public boolean startWrite() {
        // A read-only provider answers false, so no write starts.
        return dataProvider instanceof WritableDataProvider && ((WritableDataProvider) dataProvider).startWrite();
    }

    /**
     * Precondition: the provider is writable, as startWrite checks; on any other provider the cast
     * throws ClassCastException.
     */
    @Override
    public boolean write(@NonNull byte[] data) {
        return ((WritableDataProvider) dataProvider).write(data);
    }

    @Override
    public boolean finishWrite() {
        return ((WritableDataProvider) dataProvider).finishWrite();
    }
}
