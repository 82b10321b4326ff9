/*
 * Keeps a Bundle of state in a fragment found by tag and hands it to an InstanceStateListener. A
 * bundle restored in onCreate, or kept after a save, is held until the listener's
 * onRestoreInstanceState returns true. setListener replays any held bundle, so a listener attached
 * after recreation still receives it. On save, the held bundle is copied into the outgoing one
 * before the listener adds its own entries.
 */
package com.pspdfkit.internal.views.utils.state;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pspdfkit.internal.utilities.FragmentUtils;

public class InstanceStateFragment extends Fragment {
    private Bundle savedInstanceState;

    private InstanceStateListener listener;

    public static void finish(FragmentManager fragmentManager, String tag) {
        FragmentUtils.removeFragment(fragmentManager, tag, true);
    }

    private void onRestoreInstanceState(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        // A true result means the listener consumed the state, so it is dropped and is neither
        // replayed nor merged into later saves.
        if (listener != null && listener.onRestoreInstanceState(savedInstanceState)) {
            this.savedInstanceState = null;
        }
    }

    /**
     * Reuses the fragment registered under the tag, so repeated calls with one tag return the same
     * instance.
     */
    public static InstanceStateFragment start(FragmentManager fragmentManager, String tag) {
        // If the UI fragment with the passed tag is in the fragment manager, return it.
        InstanceStateFragment fragment = (InstanceStateFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            // If there is no such fragment, create it and add it.
            fragment = new InstanceStateFragment();
            FragmentUtils.addFragmentAllowingStateLoss(fragmentManager, fragment, tag, false);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Carrying the unconsumed bundle forward keeps state that no listener has taken yet across
        // another save.
        if (savedInstanceState != null) {
            outState.putAll(savedInstanceState);
        }
        if (listener != null) {
            listener.onSaveInstanceState(outState);
        }
        // Holding outState means a listener set afterwards is offered what was just saved.
        savedInstanceState = outState;
    }

    public void setListener(InstanceStateListener listener) {
        this.listener = listener;
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState);
        }
    }
}
