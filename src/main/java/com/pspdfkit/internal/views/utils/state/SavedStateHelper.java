/*
 * Binds one InstanceStateListener to the InstanceStateFragment under a fixed tag. start finds or
 * adds that fragment and attaches the listener, which replays any held state. restoreState only
 * attaches to an existing fragment and never creates one.
 */
package com.pspdfkit.internal.views.utils.state;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

public class SavedStateHelper {

    private final FragmentManager fragmentManager;
    private final String fragmentTag;
    private final InstanceStateListener listener;

    public SavedStateHelper(FragmentManager fragmentManager, String tag, InstanceStateListener listener) {
        this.fragmentManager = fragmentManager;
        this.fragmentTag = tag;
        this.listener = listener;
    }

    public void saveState() {
        InstanceStateFragment fragment = start();
        // Saves into a new Bundle that the fragment then keeps, so the listener's entries are
        // offered back when a listener is next set.
        fragment.onSaveInstanceState(new Bundle());
    }

    public void restoreState() {
        InstanceStateFragment fragment = (InstanceStateFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment != null) {
            fragment.setListener(listener);
        }
    }

    public InstanceStateFragment start() {
        InstanceStateFragment fragment = InstanceStateFragment.start(fragmentManager, fragmentTag);
        fragment.setListener(listener);
        return fragment;
    }

    public void finish() {
        InstanceStateFragment.finish(fragmentManager, fragmentTag);
    }
}
