/*
 * Animates the bottom sheet along Y: sliding in, sliding out, and easing between old and new
 * heights. Every entry point first cancels the running animation, then chains steps on the
 * parent's single animator. Because of this, settings made in one chain, such as the interpolator
 * and duration, carry into the next. Show and hide end by calling the layout's onShow or onHide. A
 * shrink ends by setting the layout's measured height.
 */
package com.pspdfkit.internal.views.inspector.bottomsheet

import android.view.animation.DecelerateInterpolator
import androidx.core.view.ViewCompat
import androidx.interpolator.view.animation.FastOutLinearInInterpolator as HideInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator as ShowInterpolator

/**
 * Coordinates animation effects for the [BottomSheetLayout].
 *
 * @param parent The [BottomSheetLayout] that it is attached to.
 */
internal class BottomSheetAnimationCoordinator(private val parent: BottomSheetLayout<*>) {

    companion object {
        /**
         * Set only by show and hide; the height-change path sets no duration.
         */
        private const val BOTTOM_SHEET_SHOW_HIDE_ANIMATION_DURATION_MS = 150
    }

    /**
     * Slides the sheet down by its full height and then calls onHide, which returns early if the
     * view is already GONE.
     */
    fun animateHide() {
        cancel()
        parent
            .animate()
            .setInterpolator(HideInterpolator())
            .duration = BOTTOM_SHEET_SHOW_HIDE_ANIMATION_DURATION_MS.toLong()
        parent
            .animate()
            .translationY(parent.height.toFloat())
        ViewCompat
            .animate(parent)
            .withEndAction {
                parent.onHide()
            }
    }

    /**
     * Growing from 200 to 300 jumps the sheet to translationY 100 and eases it back to 0.
     * Shrinking from 300 to 200 keeps the taller size, slides down 100, then applies height 200
     * and resets the translation. Equal heights do nothing and cancel nothing.
     */
    fun animateLayoutHeightChange(oldHeight: Int, newHeight: Int) {
        if (newHeight > oldHeight) {
            cancel()
            val translationOffset = (newHeight - oldHeight).toFloat()
            parent.translationY = translationOffset

            ViewCompat
                .animate(parent)
                .setInterpolator(DecelerateInterpolator())
                .translationY(0f)
        } else if (oldHeight > newHeight) {
            cancel()
            val translationOffset = (oldHeight - newHeight).toFloat()
            parent.translationY = 0f

            ViewCompat
                .animate(parent)
                .setInterpolator(DecelerateInterpolator())
                .translationY(translationOffset)
                .withEndAction {
                    parent.setMeasuredHeight(newHeight)
                    parent.translationY = 0f
                }
        }
    }

    fun animateShow() {
        cancel()

        parent
            .animate()
            .setInterpolator(ShowInterpolator())
            .duration = BOTTOM_SHEET_SHOW_HIDE_ANIMATION_DURATION_MS.toLong()
        // The sheet starts below its resting place by its own height, which must already be
        // measured.
        parent.translationY = parent.height.toFloat()
        parent
            .animate()
            .translationY(0f)
        ViewCompat
            .animate(parent)
            .withEndAction {
                parent.onShow()
            }
    }

    /**
     * A cancelled animation skips its end action, so a cancelled hide never calls onHide.
     */
    fun cancel() {
        parent.animate().cancel()
    }
}
