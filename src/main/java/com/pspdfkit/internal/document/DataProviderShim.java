package com.pspdfkit.internal.document;

import androidx.annotation.NonNull;

import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.internal.jni.NativeDataProvider;

/** Lets the engine read from an app's data provider. */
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
}
