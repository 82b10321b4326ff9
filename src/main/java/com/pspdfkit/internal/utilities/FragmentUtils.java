/*
 * Adds and removes tagged fragments with one transaction each. The commitNow flag chooses between
 * running the transaction at once and queuing it on the main thread. The AllowingStateLoss
 * variants also commit after the host saved its state, where plain commits throw.
 */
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
        // An already added fragment is left alone and false is returned, so callers can tell
        // whether this call added it.
        if (fragment.isAdded()) return false;
        if (commitNow) {
            // commitNow runs the transaction before returning, so the fragment is added by the
            // time this returns true.
            fragmentManager.beginTransaction().add(fragment, tag).commitNow();
        } else {
            // commit only queues the transaction; the fragment is added on a later main-thread
            // pass.
            fragmentManager.beginTransaction().add(fragment, tag).commit();
        }
        return true;
    }

    /** Like {@link #addFragment}, also after the host saved its state. */
    public static boolean addFragmentAllowingStateLoss(@NonNull FragmentManager fragmentManager, Fragment fragment, @NonNull String tag, boolean commitNow) {
        if (fragment.isAdded()) return false;
        if (commitNow) {
            fragmentManager.beginTransaction().add(fragment, tag).commitNowAllowingStateLoss();
        } else {
            // A state-loss commit may be lost if the host's state is later restored.
            fragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        }
        return true;
    }

    /** Removes the fragment under the tag, if there is one; commits the transaction at once or later. */
    public static void removeFragment(@NonNull FragmentManager fragmentManager, @NonNull String tag, boolean commitNow) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) return;
        if (commitNow) {
            fragmentManager.beginTransaction().remove(fragment).commitNow();
        } else {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
    }

    /** Like {@link #removeFragment}, also after the host saved its state. */
    public static void removeFragmentAllowingStateLoss(@NonNull FragmentManager fragmentManager, @NonNull String tag, boolean commitNow) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) return;
        if (commitNow) {
            fragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
