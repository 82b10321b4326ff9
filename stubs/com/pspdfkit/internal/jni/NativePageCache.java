// Stand-in for the native PDF engine, which can't be had: a memory cache of rendered pages, keyed by
// strings and bounded in bytes; the least recently used renderings go first.
package com.pspdfkit.internal.jni;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class NativePageCache {
    private final LinkedHashMap<String, Bitmap> renderings = new LinkedHashMap<>(16, 0.75f, true);
    private int maxBytes;
    private int bytes;

    private NativePageCache(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    @NonNull
    public static NativePageCache create(int maxBytes) {
        return new NativePageCache(maxBytes);
    }

    /** Keeps a copy of the rendering under the key. */
    public synchronized void put(@NonNull String key, @NonNull Bitmap rendering) {
        remove(key);
        Bitmap copy = rendering.copy(Bitmap.Config.ARGB_8888, false);
        renderings.put(key, copy);
        bytes += copy.getByteCount();
        trim();
    }

    /** Draws the rendering kept under the key into the bitmap; false when there is none. */
    public synchronized boolean get(@NonNull Bitmap target, @NonNull String key, @Nullable NativePageRenderingConfig config) {
        Bitmap rendering = renderings.get(key);
        if (rendering == null || rendering.getWidth() != target.getWidth() || rendering.getHeight() != target.getHeight()) return false;
        new Canvas(target).drawBitmap(rendering, 0, 0, null);
        return true;
    }

    /** Drops the renderings whose keys start with the given key. */
    public synchronized void remove(@NonNull String keyPrefix) {
        for (Iterator<Map.Entry<String, Bitmap>> it = renderings.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Bitmap> entry = it.next();
            if (entry.getKey().startsWith(keyPrefix)) {
                bytes -= entry.getValue().getByteCount();
                it.remove();
            }
        }
    }

    public synchronized void setSize(int maxBytes) {
        this.maxBytes = maxBytes;
        trim();
    }

    public synchronized void clear() {
        renderings.clear();
        bytes = 0;
    }

    private void trim() {
        for (Iterator<Bitmap> it = renderings.values().iterator(); bytes > maxBytes && it.hasNext(); ) {
            bytes -= it.next().getByteCount();
            it.remove();
        }
    }
}
