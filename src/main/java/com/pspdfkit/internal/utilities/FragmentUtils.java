package com.pspdfkit.internal.utilities;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/** Helpers for adding fragments. */
public final class FragmentUtils {
    private FragmentUtils() {
    }

    /**
     * Adds the fragment under the tag, unless it is added already; commits the transaction at once or
     * later. Returns whether it was added.
     */
    public static boolean addFragment(@NonNull FragmentManager fragmentManager, Fragment fragment, @NonNull String tag, boolean commitNow) {
        if (fragment.isAdded()) return false;
        if (commitNow) {
            fragmentManager.beginTransaction().add(fragment, tag).commitNow();
        } else {
            fragmentManager.beginTransaction().add(fragment, tag).commit();
        }
        return true;
    }
}
