package com.pspdfkit.internal.utilities

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.TransitionDrawable
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewConfiguration
import android.view.ViewTreeObserver
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.view.ViewCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.TextViewCompat
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.pspdfkit.R
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.pow
import kotlin.math.sqrt

/** Several utilities used with views. */
@SuppressWarnings("ComplexMethod")
internal object ViewUtils {

    /** Set padding for every view side from the dimens value. */
    fun setPadding(view: View, context: Context, @DimenRes dimensResId: Int) {
        val res = context.resources
        val padding = res.getDimensionPixelOffset(dimensResId)
        view.setPadding(padding, padding, padding, padding)
    }

    /** Changes view's layout direction to LTR no matter what the language is. */
    @JvmStatic
    fun setLayoutDirectionLtr(v: View) {
        v.layoutDirection = View.LAYOUT_DIRECTION_LTR
    }

    /**
     * Determines (using layout direction) if the current layout direction is right-to-left and
     * returns boolean value.
     *
     * @param context Used for getting device's configuration
     * @return False if the context is `null`
     */
    @JvmStatic
    fun isLayoutDirectionRtl(context: Context?): Boolean {
        return context != null &&
            context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    /** Returns an [Activity] of [Context] or `null`. */
    @JvmStatic
    fun getActivity(context: Context): Activity? {
        @Suppress("NAME_SHADOWING") var context = context
        // Walks the ContextWrapper chain, since a view or dialog context is often a wrapper around
        // the activity. A plain non-wrapper context ends the loop and yields null.
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    /**
     * Returns null when the context does not lead to an activity or the activity is not a
     * FragmentActivity.
     */
    @JvmStatic
    fun getFragmentManager(context: Context): FragmentManager? {
        return (getActivity(context) as? FragmentActivity)?.supportFragmentManager
    }

    /**
     * Returns an [Activity] of [View] or throws.
     *
     * @throws IllegalStateException if activity has not been found.
     */
    @JvmStatic
    fun getActivity(view: View): Activity {
        var context = view.context
        // Same unwrapping as the Context overload, but a missing activity throws instead of
        // returning null.
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }

        throw IllegalStateException("Can't retrieve activity from view context.")
    }

    /**
     * Switches to the main thread because focus must be read and cleared on the UI thread.
     */
    suspend fun clearCurrentFocus(view: View) = withContext(Dispatchers.Main) {
        // Any exception is logged and swallowed, so callers only ever see true or false.
        try {
            getActivity(view)?.currentFocus?.let {
                it.clearFocus()
                return@withContext true
            }
        } catch (exception: Exception) {
            PdfLog.i(LOG_TAG, "Awaiting for safe closing failed and the exception was ignored.")
        }

        // Reached when there is no focused view or when the lookup failed.
        return@withContext false
    }

    fun requireFragmentManager(view: View): FragmentManager {
        // Uses the nullable lookup, so a missing activity and a non-fragment activity both end in
        // the same exception.
        val activity = getActivity(view.context)
        if (activity !is FragmentActivity) {
            throw IllegalStateException("Can't retrieve fragment manager from view context.")
        }
        return activity.supportFragmentManager
    }

    /** Takes the view out of its parent, if it has one. */
    @JvmStatic
    fun removeFromParent(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    /** Converts Device Independent Pixels to Pixels. */
    @JvmStatic
    fun dpToPx(ctx: Context, dp: Float): Float {
        return dpToPx(ctx.resources.displayMetrics, dp)
    }

    /** Converts Pixels to Device Independent Pixels. */
    fun pxToDp(px: Float, context: Context): Float {
        // densityDpi divided by DENSITY_DEFAULT (160) gives the scale factor; for example 480 dpi
        // gives 3, so 30 px becomes 10 dp.
        return px / (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    /** Converts Device Independent Pixels to Pixels. */
    @JvmStatic
    fun dpToPx(ctx: Context, dp: Int): Int {
        // The float result is truncated, not rounded: 1.5 dp at scale 1.5 gives 2.25 px, which
        // becomes 2.
        return dpToPx(ctx.resources.displayMetrics, dp.toFloat()).toInt()
    }

    /** Converts Scale Independent Pixels to Pixels. */
    @JvmStatic
    fun spToPx(context: Context, sp: Float): Int {
        // Like dpToPx, the result is truncated toward zero.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics).toInt()
    }

    /** Converts Pixels to Scale Independent Pixels. */
    fun pxToSp(px: Float, context: Context): Float {
        return px / context.resources.displayMetrics.scaledDensity
    }

    /**
     * Places the provided [View] below the list items in the [ListView].
     * Note that this method needs to be called before `ListView` will be
     * provided with custom adapter (setAdapter()).
     *
     * @param listView List view to which footer will be added.
     * @param footerView View to add as footer item.
     * @param isSelectable Flag set to `true` if view can be selected.
     */
    @JvmStatic
    fun addListViewFooter(listView: ListView, footerView: View, isSelectable: Boolean) {
        // The zero-height mask is added first as a selectable footer, directly before the
        // non-selectable footer view.
        if (!isSelectable) {
            // Add an empty selectable mask view in front of a non-selectable footer.
            val mask = View(listView.context)
            mask.layoutParams = AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                0
            )
            // Selectable, with no data object attached.
            listView.addFooterView(mask, null, true)
        }

        listView.addFooterView(footerView, null, isSelectable)
    }

    /**
     * Tint view's drawable.
     *
     * @param view [ImageView] whose drawable is tinted.
     * @param color Color to tint at.
     */
    fun tintViewDrawable(view: ImageView, color: Int) {
        val background = view.drawable
        // The image drawable is tinted and set back as the view's image.
        view.setImageDrawable(tintDrawable(background, color))
    }

    /**
     * Tint view's background.
     *
     * @param view View whose background is tinted.
     * @param color Color to tint at.
     */
    @JvmStatic
    fun tintView(view: View, color: Int) {
        val background = view.background
        ViewCompat.setBackground(view, tintDrawable(background, color))
    }

    /**
     * Animates background change for some duration time.
     *
     * @param view View whose background will be changed.
     * @param background New view's background.
     * @param duration Duration used for transitions.
     */
    @JvmStatic
    fun animateBackgroundChange(view: View, background: Drawable, duration: Int) {
        // TransitionDrawable needs two layers, so a missing background is replaced by transparent
        // to fade in from nothing.
        val currentBackground: Drawable = view.background ?: ColorDrawable(Color.TRANSPARENT)
        val transitionDrawable = TransitionDrawable(arrayOf(currentBackground, background))
        // The transition is started before the drawable is set on the view.
        transitionDrawable.startTransition(duration)
        ViewCompat.setBackground(view, transitionDrawable)
    }

    /** Returns a semi-transparent grey shadow gradient fading out in the given orientation. */
    @JvmStatic
    fun getViewShadowDrawable(orientation: GradientDrawable.Orientation?): GradientDrawable {
        return GradientDrawable(
            orientation,
            intArrayOf(Color.argb(70, 80, 80, 80), Color.TRANSPARENT)
        )
    }

    /** Returns the duration of a newly created [ValueAnimator]. */
    @JvmStatic
    val defaultValueAnimatorDuration: Long
        /**
         * A fresh animator is created on every access and never started or released; only its
         * default duration is read.
         */
        @SuppressLint("Recycle")
        get() {
            val animator = ValueAnimator()
            return animator.duration
        }

    /**
     * This method will add [android.view.ViewTreeObserver.OnGlobalLayoutListener] only once on the view and remove
     * it right after it was invoked.
     *
     * @param view Must be attached to view hierarchy.
     * @param listener The listener that will be called once.
     */
    @JvmStatic
    fun runOnceOnGlobalLayout(view: View, listener: ViewTreeObserver.OnGlobalLayoutListener) {
        // The wrapper removes itself before calling the listener, so the listener runs at most
        // once even if it triggers another layout.
        view.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Uses the view's current observer, which can differ from the one captured at
                    // registration if the view was reattached.
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    listener.onGlobalLayout()
                }
            }
        )
    }

    /**
     * This method will add [ViewTreeObserver.OnPreDrawListener] only once on the view and remove
     * it right after it was invoked.
     *
     * @param view Must be attached to view hierarchy.
     * @param listener The listener that will be called once.
     */
    @JvmStatic
    fun runOnceOnPreDraw(view: View, listener: ViewTreeObserver.OnPreDrawListener) {
        view.viewTreeObserver.addOnPreDrawListener(
            object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // Removed first so the listener fires once; its return value still decides
                    // whether this draw goes ahead.
                    view.viewTreeObserver.removeOnPreDrawListener(this)
                    return listener.onPreDraw()
                }
            }
        )
    }

    /**
     * @param displayMetrics Display metrics to which DPI corresponds to.
     * @param dp dp number to convert
     * @return pixels
     */
    fun dpToPx(displayMetrics: DisplayMetrics, dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics)
    }

    /**
     * Tints drawable using DrawableCompat.
     *
     * @param drawable Drawable to tint.
     * @param color Color used for tinting.
     * @return Tinted drawable.
     */
    @JvmStatic
    fun tintDrawable(drawable: Drawable, @ColorInt color: Int): Drawable {
        // Wrapping lets the tint apply on all API levels; callers must use the returned drawable,
        // not the argument.
        val source = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(source, color)
        return source
    }

    @JvmStatic
    fun tintDrawable(drawable: Drawable, color: ColorStateList?): Drawable {
        val source = DrawableCompat.wrap(drawable)
        // The tint list is set on the original drawable rather than the wrapped one that is
        // returned.
        DrawableCompat.setTintList(drawable, color)
        return source
    }

    /**
     * Tints drawable using DrawableCompat with the given tint mode.
     *
     * @param drawable Drawable to tint.
     * @param color Color used for tinting.
     * @param blendMode The blend mode used for tinting.
     * @return Tinted drawable.
     */
    @JvmStatic
    fun tintDrawable(drawable: Drawable, @ColorInt color: Int, blendMode: PorterDuff.Mode?): Drawable {
        // Tint is applied before the mode, so the mode acts on the wrapped drawable that already
        // carries the color.
        val source = tintDrawable(drawable, color)
        DrawableCompat.setTintMode(source, blendMode)
        return source
    }

    /** Applies drawables with tint based on color to textview */
    @JvmStatic
    fun tintCompoundDrawablesWithIntrinsicBounds(textView: TextView, color: Int) {
        val drawables = TextViewCompat.getCompoundDrawablesRelative(textView)
        // Indices 0 to 3 are start, top, end and bottom, in the relative order used by
        // TextViewCompat.
        for (i in 0..3) {
            val drawable = drawables[i]
            if (drawable != null) {
                drawables[i] = tintDrawable(drawable, color)
            }
        }
        // The drawables are re-set using their intrinsic bounds, replacing any custom bounds they
        // had.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
            textView,
            drawables[0],
            drawables[1],
            drawables[2],
            drawables[3]
        )
    }

    /**
     * Returns a mutated [Drawable] from app's resources,
     * or `null` if the resource id is `0` or the drawable can't be loaded.
     */
    @JvmStatic
    fun getDrawable(context: Context?, @DrawableRes drawableRes: Int): Drawable? {
        // Resource id 0 means no resource, so it is handled before the context is used.
        if (drawableRes == 0) {
            return null
        }

        // Use of AppCompatResources.getDrawable to support Drawable compatibility.
        @Suppress("DEPRECATION")
        val drawable = AppCompatResources.getDrawable(context!!, drawableRes) ?: return null

        // Ensure we're not using a shared instance (mutate).
        return DrawableCompat.wrap(drawable.mutate())
    }

    /**
     * Returns a mutated [Drawable] from app's resources tinted with the provided color,
     * or `null` if the resource id is `0` or the drawable can't be loaded.
     */
    @JvmStatic
    fun getDrawable(context: Context?, @DrawableRes drawableRes: Int, @ColorInt color: Int): Drawable? {
        // Same early return as the untinted overload; the context is only force-unwrapped after
        // this check.
        if (drawableRes == 0) {
            return null
        }

        // Use of AppCompatResources.getDrawable to support Drawable compatibility.
        @Suppress("DEPRECATION")
        val drawable = AppCompatResources.getDrawable(context!!, drawableRes) ?: return null

        // Ensure we're not using a shared instance (mutate).
        return tintDrawable(drawable.mutate(), color)
    }

    /**
     * Checks if dx and dy exceed system threshold for click measurement.
     * See `ViewConfiguration.getScaledTouchSlop`.
     */
    @JvmStatic
    fun slopThresholdHit(c: Context, startX: Int, startY: Int, endX: Int, endY: Int): Boolean {
        // Euclidean distance; for example a move of 3 by 4 px gives 5 px, which is compared
        // against the scaled touch slop.
        val dy = endY - startY
        val dx = endX - startX
        val deltaDistance = sqrt(dy.toDouble().pow(2.0) + dx.toDouble().pow(2.0))
        // Strictly greater than, so a move exactly equal to the slop still counts as a click.
        return deltaDistance > ViewConfiguration.get(c).scaledTouchSlop
    }

    @JvmStatic
    fun slopThresholdHit(c: Context, p1: Point, p2: Point): Boolean {
        return slopThresholdHit(c, p1.x, p1.y, p2.x, p2.y)
    }

    /**
     * Increases given rectangle by [TOUCH_RECT_SIZE_INCREASE_DP]
     * dp size on each side, so it is more comfortable for fingers to tap it.
     */
    @JvmStatic
    fun ensureTouchableRect(ctx: Context, rect: RectF): Rect {
        // The int overload truncates, so 10 dp at scale 2.625 gives 26 px.
        val touchRectIncrease = ViewUtils.dpToPx(ctx, TOUCH_RECT_SIZE_INCREASE_DP)
        val result = Rect()
        // roundOut grows the rectangle to whole pixels before the padding is added, so the result
        // is never smaller than the source.
        rect.roundOut(result)
        result.left -= touchRectIncrease
        result.right += touchRectIncrease
        result.top -= touchRectIncrease
        result.bottom += touchRectIncrease
        return result
    }

    /** Ensures that given rectangle is at least of the given `minimumSize`. */
    @JvmStatic
    fun ensureMinimumSize(rect: RectF, minimumSize: Size) {
        // The rectangle is only grown, never shrunk, and it stays centered: width 20 with a
        // minimum of 30 moves each side out by 5.
        val extraWidth = minimumSize.width - rect.width()
        if (extraWidth > 0) {
            rect.left -= extraWidth / 2.0f
            rect.right += extraWidth / 2.0f
        }
        val extraHeight = minimumSize.height - rect.height()
        if (extraHeight > 0) {
            rect.top -= extraHeight / 2.0f
            rect.bottom += extraHeight / 2.0f
        }
    }

    /**
     * Compares the event coordinates with the view bounds in its parent, so the event must be in
     * the parent's coordinates. Right and bottom edges are excluded.
     */
    @JvmStatic
    fun isInView(view: View, e: MotionEvent): Boolean {
        val x = e.x
        val y = e.y
        return x >= view.left && x < view.right && y >= view.top && y < view.bottom
    }

    /** Dispatches the touch event to the given child view, translated into its coordinates. */
    @JvmStatic
    fun dispatchTouchToChildView(view: View, ev: MotionEvent): Boolean {
        // Views without a parent get no dispatch, and false is returned.
        if (view.parent != null) {
            // Do not allow parent to intercept touch event
            if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
                // Requested only on ACTION_DOWN; the request lasts for the rest of the gesture.
                view.parent.requestDisallowInterceptTouchEvent(true)
            }

            // A negative offset by the child's position turns parent coordinates into child
            // coordinates.
            val x: Float = -view.left.toFloat()
            val y: Float = -view.top.toFloat()

            // Edit MotionEvent and send it to the child view
            ev.offsetLocation(x, y)

            // The offset is reverted after dispatch so the caller's event object is left
            // unchanged.
            val result = view.dispatchTouchEvent(ev)

            // Revert offset changes
            ev.offsetLocation(-x, -y)
            return result
        } else {
            return false
        }
    }

    /** Sets given background forms for a view. */
    @JvmStatic
    fun setRoundedCornersBackground(view: View, @ColorInt backgroundColor: Int, cornerRadii: FloatArray) {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        // cornerRadii takes two values (x and y) per corner, eight in total, clockwise from
        // top-left.
        gradientDrawable.setCornerRadii(cornerRadii)
        gradientDrawable.setColor(backgroundColor)
        ViewCompat.setBackground(view, gradientDrawable)
    }

    /** Sets an inset background with the given color and rounded corners on the dialog window. */
    @JvmStatic
    fun setAlertDialogBackground(dialog: Dialog, @ColorInt backgroundColor: Int, cornerRadius: Float) {
        // Without a window nothing is set.
        val window = dialog.window ?: return
        val insetPx = dialog.context.resources.getDimensionPixelOffset(R.dimen.pspdf__alert_dialog_inset)

        val backgroundDrawable = GradientDrawable().apply {
            setColor(backgroundColor)
            shape = GradientDrawable.RECTANGLE
            this.cornerRadius = cornerRadius
        }

        // The same inset on every side leaves a margin around the drawn background, so the dialog
        // content sits inside the rounded shape.
        val inset = InsetDrawable(backgroundDrawable, insetPx, insetPx, insetPx, insetPx)

        window.setBackgroundDrawable(inset)
    }

    private const val TOUCH_RECT_SIZE_INCREASE_DP = 10

    private const val LOG_TAG = "PSPDFKit.Internal.ViewUtils"
}
