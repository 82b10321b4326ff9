/*
 * Two-step contract: one call writes state into a bundle, and a later call reads that bundle back
 * and reports whether it consumed the state.
 */
package com.pspdfkit.internal.views.utils.state;

import android.os.Bundle;

import androidx.annotation.NonNull;

/** Saves state into a bundle and takes it back. */
public interface InstanceStateListener {
    void onSaveInstanceState(@NonNull Bundle outState);

    /** True when the state was taken, so it is not handed over again. */
    boolean onRestoreInstanceState(@NonNull Bundle savedInstanceState);
}
