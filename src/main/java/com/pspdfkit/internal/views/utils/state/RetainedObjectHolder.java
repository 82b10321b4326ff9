package com.pspdfkit.internal.views.utils.state;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pspdfkit.internal.utilities.FragmentUtils;

/**
 * A utility helper that keeps an arbitrary object across configuration changes.
 * <p>
 * The helper internally adds a fragment with `retainInstance` set that holds the object.
 */
public class RetainedObjectHolder {
    private final FragmentManager fragmentManager;
    private final String fragmentTag;

    public RetainedObjectHolder(FragmentManager fragmentManager, String fragmentTag) {
        this.fragmentManager = fragmentManager;
        this.fragmentTag = fragmentTag;
    }

    /**
     * Finishes the helper by removing its internal retaining fragment.
     * <p>
     * After this is called no more objects will be retained.
     */
    public void finish() {
        // Allowing state loss lets the fragment be removed even after the host has saved its
        // state.
        FragmentUtils.removeFragmentAllowingStateLoss(fragmentManager, fragmentTag, true);
    }

    /**
     * Returns the retained object.
     * <p>
     * The object will be simultaneously removed from holder's memory. Next calls of this method
     * will return null.
     * <p>
     * Calling this method will also finish the helper as no more objects will be retained.
     *
     * @return Returns retained object or null.
     */
    public Object getRetainedObject() {
        RetainedFragment retainedFragment = (RetainedFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (retainedFragment != null) {
            // Getting the object and finishing the holder.
            Object retainedObject = retainedFragment.retainedObject;
            // Cleared before finishing, so the fragment drops its reference even if the removal is
            // deferred.
            retainedFragment.retainedObject = null;
            finish();
            return retainedObject;
        }
        return null;
    }

    /**
     * Retains the passed object.
     * <p>
     * Note that if you don't call {@link RetainedObjectHolder#getRetainedObject} the class will have to be finished
     * manually.
     *
     * @param object An object to retain.
     */
    public void retainObject(Object object) {
        // Passing null to an existing fragment clears the object but keeps the fragment, which
        // still has to be finished.
        RetainedFragment retainedFragment = (RetainedFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (retainedFragment != null) {
            retainedFragment.retainedObject = object;
        } else if (object != null) {
            // If we do not already have a retained fragment, it must be if our intent is to retain an
            // actual object. If our intention is to remove the object, we don't have to add the fragment.
            start().retainedObject = object;
        }
    }

    /**
     * Retained object is not restored in this method. The only thing it does is that it adds a fragment to the fragment manager
     * which is responsible for retaining the object for configuration changes.
     *
     * @return The fragment holding the retained object.
     */
    public RetainedFragment start() {
        RetainedFragment retainedFragment = (RetainedFragment) fragmentManager.findFragmentByTag(fragmentTag);
        if (retainedFragment == null) {
            retainedFragment = new RetainedFragment();
            // Finding by tag first means repeated calls reuse one fragment instead of adding
            // duplicates.
            FragmentUtils.addFragmentAllowingStateLoss(fragmentManager, retainedFragment, fragmentTag, false);
        }

        return retainedFragment;
    }

    public static class RetainedFragment extends Fragment {

        /**
         * Retained object.
         */
        private Object retainedObject;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Nested fragments are left unretained, so an object held by one does not survive a
            // configuration change.
            if (getParentFragment() == null) {
                // Only a top-level fragment is retained across configuration changes.
                setRetainInstance(true);
            }
        }
    }
}
