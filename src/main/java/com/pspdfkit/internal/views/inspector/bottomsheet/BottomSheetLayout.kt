package com.pspdfkit.internal.views.inspector.bottomsheet

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.MathUtils
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.internal.views.inspector.PropertyInspectorViewHelper

/**
 * Simple [FrameLayout] implementation that manages the layout of a bottom sheet.
 */
internal class BottomSheetLayout<V> : FrameLayout where V : View, V : BottomSheetContentViewInterface {

    interface BottomSheetVisibilityListener {
        fun onShow(layout: BottomSheetLayout<*>)
        fun onHide(layout: BottomSheetLayout<*>)
    }

    companion object {
        private const val DEFAULT_MIN_HEIGHT_DP = 100
        private const val DEFAULT_MAX_HEIGHT_DP = 400
        private const val DEFAULT_MAX_WIDTH_DP = 480
        private const val BOTTOM_SHEET_ELEVATION_DP = 16
    }

    private val animationCoordinator = BottomSheetAnimationCoordinator(this)
    private var maxBottomSheetHeight = 0
    private var minBottomSheetHeight = 0

    /**
     * Height given by the parent in the last measure pass; unbounded until then.
     */
    private var parentHeight = Int.MAX_VALUE
    private var bottomInset = 0
    private var lastContentHeight = 0

    private lateinit var contentView: V

    /**
     * The behavior dealing with bottom sheet visibility changes and anchoring.
     */
    lateinit var behavior: BottomSheetBehavior<BottomSheetLayout<V>>
        private set

    var callback: BottomSheetVisibilityListener? = null

    constructor(context: Context, contentView: V) : this(context) {
        setContentView(contentView)
    }

    constructor(context: Context) : super(context) {
        init()
    }

    /**
     * The smallest of the content's maximumHeight, the configured max and the last parent height.
     */
    private fun getMaxHeight(): Int {
        val contentHeight = contentView.maximumHeight
        return contentHeight.coerceAtMost(maxBottomSheetHeight).coerceAtMost(parentHeight)
    }

    /**
     * The configured min plus the inset, raised to the content's minimumHeight and capped by
     * getMaxHeight, so it never exceeds the max. For example, min 100 plus inset 48 gives 148,
     * which a max of 130 caps at 130.
     */
    private fun getMinHeight(): Int {
        val contentHeight = minBottomSheetHeight + bottomInset
        return contentHeight.
            coerceAtLeast(contentView.minimumHeight)
            .coerceAtMost(getMaxHeight())
    }

    private fun init() {
        val context: Context = getContext()
        val propertyInspectorStyle = PropertyInspectorViewHelper.getPropertyInspectorStyle(context)

        minBottomSheetHeight = propertyInspectorStyle.getDimensionPixelSize(
            R.styleable.pspdf__PropertyInspector_pspdf__minHeight,
            ViewUtils.dpToPx(getContext(), DEFAULT_MIN_HEIGHT_DP),
        )
        maxBottomSheetHeight = propertyInspectorStyle.getDimensionPixelSize(
            R.styleable.pspdf__PropertyInspector_pspdf__maxHeight,
            ViewUtils.dpToPx(getContext(), DEFAULT_MAX_HEIGHT_DP),
        )
        val maxBottomSheetWidth = propertyInspectorStyle.getDimensionPixelSize(
            R.styleable.pspdf__PropertyInspector_pspdf__maxWidth,
            ViewUtils.dpToPx(getContext(), DEFAULT_MAX_WIDTH_DP),
        )
        var backgroundColor = propertyInspectorStyle.getColor(R.styleable.pspdf__PropertyInspector_pspdf__backgroundColor, Color.WHITE)

        // Recycle the style
        propertyInspectorStyle.recycle()

        ViewCompat.setElevation(this, ViewUtils.dpToPx(getContext(), BOTTOM_SHEET_ELEVATION_DP).toFloat())
        val screenWidth = resources.displayMetrics.widthPixels
        // Compares against the display width, not the parent's width.
        if (screenWidth < maxBottomSheetWidth) {
            // Screen is too narrow to hold the bottom sheet, so it will fill the whole width, so no corners.
            backgroundColor?.let { setBackgroundColor(it) }
        } else {
            // We increase the corner radius by 2 since the background color view should take up
            // the whole bottom sheet width unlike the top content view.
            val radius = (resources.getDimensionPixelSize(R.dimen.pspdf__inspector_corner_radius) + 2).toFloat()
            ViewUtils.setRoundedCornersBackground(
                this,
                backgroundColor,
                floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f),
            )
        }
        val layoutParams = CoordinatorLayout.LayoutParams(
            if (screenWidth < maxBottomSheetWidth) LayoutParams.MATCH_PARENT else maxBottomSheetWidth,
            LayoutParams.WRAP_CONTENT,
        )
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        behavior = BottomSheetBehavior(getContext(), null)
        // Hideable allows STATE_HIDDEN. Skipping the collapsed state leaves only expanded and
        // hidden.
        behavior.isHideable = true
        behavior.isFitToContents = true
        behavior.skipCollapsed = true
        behavior.addBottomSheetCallback(
            object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // A drag down to hidden also goes through onHide, so the view becomes GONE and
                    // the callback fires.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        onHide()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // No-op.
                }
            },
        )
        layoutParams.behavior = behavior
        setLayoutParams(layoutParams)
        setId(R.id.pspdf__bottom_sheet_layout)
    }

    private fun resetMeasurementState() {
        lastContentHeight = 0
        // A zero measured height makes the next onMeasure apply the new height directly instead of
        // animating.
        setMeasuredDimension(0, 0)
    }

    fun hide(animated: Boolean) {
        // The state is set before hiding in both paths. Without animation the view goes GONE at
        // once.
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
        if (animated) {
            animationCoordinator.animateHide()
        } else {
            onHide()
        }
    }

    internal fun onHide() {
        // Hidden by code, the sheet hears of it from the behavior too: the listener is told once.
        if (visibility == View.GONE) return
        setVisibility(View.GONE)
        callback?.onHide(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var finalWidthSpec = widthMeasureSpec
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // If the laid out parent is narrower than the width spec, then give the parent's width to the content view (a parent
        // not laid out yet has no width).
        val parent = parent as View
        if (parent.isLaidOut && parent.width < width) {
            finalWidthSpec = MeasureSpec.makeMeasureSpec(parent.width, MeasureSpec.getMode(widthMeasureSpec))
        }
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // Recorded before getMaxHeight reads it below.
        parentHeight = height
        var finalHeightSpec = heightMeasureSpec

        // The content is measured with the available height before its minimumHeight and
        // maximumHeight are read.
        contentView.measure(
            finalWidthSpec,
            MeasureSpec.makeMeasureSpec(
                height,
                MeasureSpec.AT_MOST,
            ),
        )

        // The height from the previous pass, read before setMeasuredDimension replaces it.
        val measuredHeight = measuredHeight
        finalHeightSpec = MeasureSpec.makeMeasureSpec(
            MathUtils.clamp(getMaxHeight(), getMinHeight(), height),
            MeasureSpec.EXACTLY,
        )

        contentView.measure(finalWidthSpec, finalHeightSpec)

        val newMeasuredHeight = MeasureSpec.getSize(finalHeightSpec)

        finalHeightSpec =
            // If we are already sized by the layout height change animation, then don't reset the height to newMeasuredHeight.
            when {
                // Animates only when the sheet already has a height, that height differs and it is
                // expanded. The first measure, or any other state, takes the new height directly.
                measuredHeight != 0 && measuredHeight != newMeasuredHeight && behavior.state == BottomSheetBehavior.STATE_EXPANDED -> {
                    val targetMeasuredHeight = if (newMeasuredHeight > measuredHeight) {
                        // The desired size is greater than the current size, so resize right away.
                        newMeasuredHeight
                    } else {
                        // The desired size is less than the current size, so we wait until the animation is done.
                        // Animation will make sure that we update the actual height.
                        measuredHeight
                    }
                    // Animate the height change only once per new content height.
                    if (lastContentHeight != newMeasuredHeight) {
                        animationCoordinator.animateLayoutHeightChange(measuredHeight, newMeasuredHeight)
                    }

                    MeasureSpec.makeMeasureSpec(
                        targetMeasuredHeight,
                        MeasureSpec.EXACTLY,
                    )
                }

                else -> finalHeightSpec
            }

        // Stores the target so later passes with the same target do not restart the animation.
        lastContentHeight = newMeasuredHeight
        // The final height stays between suggestedMinimumHeight and the parent's height.
        setMeasuredDimension(
            getDefaultSize(getSuggestedMinimumWidth(), finalWidthSpec),
            MathUtils.clamp(
                MeasureSpec.getSize(finalHeightSpec),
                suggestedMinimumHeight,
                parentHeight,
            ),
        )
    }

    internal fun onShow() {
        callback?.onShow(this)
    }

    /**
     * Sets the bottom inset that is added to the minimum height of the bottom sheet.
     */
    fun setBottomInset(bottomInset: Int) {
        // The same inset returns early to avoid a relayout.
        if (this.bottomInset == bottomInset) {
            return
        }
        this.bottomInset = bottomInset
        // Cleared so the height change caused by the new inset animates even if it matches an
        // earlier target.
        lastContentHeight = 0
        requestLayout()
    }

    fun setContentView(contentView: V) {
        this.contentView = contentView
        removeAllViews()
        // The new content takes its height without a height-change animation.
        resetMeasurementState()
        addView(contentView)
    }

    /**
     * This is only used internally by the [BottomSheetAnimationCoordinator].
     */
    internal fun setMeasuredHeight(height: Int) {
        // Called when the shrink animation ends. The next measure sees the new height as current
        // and does not animate again.
        setMeasuredDimension(measuredWidth, height)
        requestLayout()
    }

    fun show(animated: Boolean) {
        // Made visible before the pre-draw pass so layout has given the sheet a height for
        // animateShow to start from.
        setVisibility(View.VISIBLE)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        if (animated) {
            ViewUtils.runOnceOnPreDraw(this) {
                animationCoordinator.animateShow()
                return@runOnceOnPreDraw true
            }
        } else {
            // Stops a running hide, whose end action would otherwise make the view GONE after this
            // show.
            animationCoordinator.cancel()
            translationY = 0f
            onShow()
        }
    }
}
