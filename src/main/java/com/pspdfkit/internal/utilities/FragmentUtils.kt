package com.pspdfkit.internal.utilities

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** Adds and removes headless fragments by tag. */
object FragmentUtils {
    /** Adds the fragment under the tag unless one is there; true when it was added. With [now], the add is done at once. */
    @JvmStatic
    fun addFragment(fragmentManager: FragmentManager, fragment: Fragment, tag: String, now: Boolean): Boolean =
        add(fragmentManager, fragment, tag, now, allowStateLoss = false)

    /** Like [addFragment], also after the host saved its state. */
    @JvmStatic
    fun addFragmentAllowingStateLoss(fragmentManager: FragmentManager, fragment: Fragment, tag: String, now: Boolean): Boolean =
        add(fragmentManager, fragment, tag, now, allowStateLoss = true)

    /** Removes the fragment under the tag, if there is one. With [now], the removal is done at once. */
    @JvmStatic
    fun removeFragment(fragmentManager: FragmentManager, tag: String, now: Boolean) =
        remove(fragmentManager, tag, now, allowStateLoss = false)

    /** Like [removeFragment], also after the host saved its state. */
    @JvmStatic
    fun removeFragmentAllowingStateLoss(fragmentManager: FragmentManager, tag: String, now: Boolean) =
        remove(fragmentManager, tag, now, allowStateLoss = true)

    private fun add(fragmentManager: FragmentManager, fragment: Fragment, tag: String, now: Boolean, allowStateLoss: Boolean): Boolean {
        if (fragmentManager.findFragmentByTag(tag) != null) return false
        val transaction = fragmentManager.beginTransaction().add(fragment, tag)
        when {
            now && allowStateLoss -> transaction.commitNowAllowingStateLoss()
            now -> transaction.commitNow()
            allowStateLoss -> transaction.commitAllowingStateLoss()
            else -> transaction.commit()
        }
        return true
    }

    private fun remove(fragmentManager: FragmentManager, tag: String, now: Boolean, allowStateLoss: Boolean) {
        val fragment = fragmentManager.findFragmentByTag(tag) ?: return
        val transaction = fragmentManager.beginTransaction().remove(fragment)
        when {
            now && allowStateLoss -> transaction.commitNowAllowingStateLoss()
            now -> transaction.commitNow()
            allowStateLoss -> transaction.commitAllowingStateLoss()
            else -> transaction.commit()
        }
    }
}
