@file:JvmName("FreeTextAnnotationExtensions")

package com.pspdfkit.internal.utilities

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.text.LineBreaker
import android.os.Build
import android.text.DynamicLayout
import android.text.Layout
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.FreeTextAnnotation.FreeTextAnnotationIntent
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.annotations.configuration.AnnotationTextResizingConfiguration
import com.pspdfkit.annotations.configuration.FreeTextAnnotationConfiguration
import com.pspdfkit.internal.Modules
import com.pspdfkit.utils.EdgeInsets
import com.pspdfkit.utils.FreeTextAnnotationUtils.ScaleMode
import com.pspdfkit.utils.Size
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.min

/**
 * Applies final bounds to the free text annotation given its [width], [height], initial [bounds]
 * and the current [pageSize].
 */
private fun applyFinalBoundsForCallout(
  annotation: FreeTextAnnotation,
  width: Float,
  height: Float,
  bounds: RectF,
  pageSize: Size
) {
  // Rotated callouts swap width and height.
  val textInsets = annotation.textInsets
  // For 90 or 270 degrees, width and height trade places before the insets are added.
  annotation.boundingBox =
    if (annotation.rotation == 90 || annotation.rotation == 270) {
      calculateBoundsFittingInPage(
        height + textInsets.left + textInsets.right,
        width + textInsets.top + textInsets.bottom,
        bounds,
        pageSize
      )
    } else {
      calculateBoundsFittingInPage(
        width + textInsets.left + textInsets.right,
        height + textInsets.top + textInsets.bottom,
        bounds,
        pageSize
      )
    }
}

/**
 * Applies final bounds to the free text annotation given its [width], [height], initial [bounds]
 * and the current [pageSize].
 */
private fun applyFinalBoundsForFreetext(
  annotation: FreeTextAnnotation,
  width: Float,
  height: Float,
  bounds: RectF,
  pageSize: Size
) {
  // For freetext annotations, the bounding box will shrink to the content
  // rect, so this needs to be updated as well, and also we need to adjust
  // the positioning of the bounding box accordingly.
  annotation.setContentSize(RectF(0f, height, width, 0f), false)
  // setContentSize may change the box, so this must run before the box is read back.
  annotation.adjustBoundsForRotation()
  val boundingBox = annotation.boundingBox
  val newKeptBoundingBox =
    calculateBoundsFittingInPage(
      boundingBox.width(),
      boundingBox.height(),
      bounds,
      pageSize
    )
  // Moves a box that begins left of the page back to x = 0 while keeping its width.
  if (newKeptBoundingBox.left < 0) {
    // Shift the box back onto the page if it starts left of it.
    val leftOffset = -newKeptBoundingBox.left
    newKeptBoundingBox.left += leftOffset
    newKeptBoundingBox.right += leftOffset
  }
  annotation.boundingBox = newKeptBoundingBox
}

private fun calculateBoundsFittingInPage(
  width: Float,
  height: Float,
  keptBox: RectF,
  pageSize: Size
): RectF {
  var left = keptBox.left
  var right: Float
  var top: Float
  var bottom: Float
  // Overflowing the right page edge keeps the right edge and grows leftward instead; left may then
  // go negative, which callers handle.
  if (left + width > pageSize.width) {
    right = keptBox.right
    left = right - width
  } else {
    right = keptBox.left + width
  }
  // PDF y grows upward, so top is the higher value; if the box would drop below y = 0 it is pinned
  // to the page bottom. Example: top 20, height 50 gives top 50, bottom 0.
  if (keptBox.top - abs(height) < 0) {
    top = abs(height)
    bottom = 0f
  } else {
    top = keptBox.top
    bottom = keptBox.top - abs(height)
  }
  return RectF(left, top, right, bottom)
}

/**
 * SCALE follows the text, EXPAND never shrinks below the current box, FIXED keeps the box size.
 * Box sizes can be negative for an unsorted rect, hence abs.
 */
private fun calculateSize(mode: ScaleMode, contentSize: Float, boxSize: Float): Float {
  return when (mode) {
    ScaleMode.SCALE -> contentSize
    ScaleMode.EXPAND -> max(contentSize, abs(boxSize))
    ScaleMode.FIXED -> boxSize
  }
}

fun FreeTextAnnotation.getContentsSize(width: Float = Float.MAX_VALUE, paint: TextPaint? = null): Size {
  val textPaint =
    paint
      ?: TextPaint().apply {
        fontName?.let { namefont ->
          val fontManager = Modules.getSystemFontManager()
          val nameFont = fontManager.getFontByName(namefont)
          if (nameFont != null && nameFont.defaultTypeface != null) {
            typeface = nameFont.defaultTypeface
          } else {
            typeface = fontManager.defaultAnnotationFont.blockingGet().defaultTypeface
          }
        }
        // Font size comes from the annotation even when the font lookup falls back to the default.
        textSize = this@getContentsSize.textSize
        isAntiAlias = true
      }
  // Null contents are laid out as an empty string, giving one empty line.
  val layout = getTextLayout(contents ?: "", textPaint, width.toInt())
  // Height runs from the top of the first line to the bottom of the last line; an empty layout
  // still has one line, so lineCount - 1 is never negative.
  val height =
    layout.getLineBottom(layout.lineCount - 1) - (layout.getLineTop(0))
  // Width is that of the widest line, not the layout width, so short text yields a narrow box.
  var maxLine = layout.getLineRight(0) - layout.getLineLeft(0)
  for (i in 1 until layout.lineCount) {
    maxLine = max(maxLine, layout.getLineRight(i) - layout.getLineLeft(i))
  }
  return Size(
    maxLine + getPadding() * 2,
    height +
      getPadding() * 2 +
      getCoreTopPadding(layout.lineCount > 1, layout.getLineBottom(0).toFloat(), textSize)
  )
}

fun getCoreTopPadding(hasMoreThanOneLine: Boolean, lineBottom: Float, textSize: Float): Float {
  return if (hasMoreThanOneLine) 5f else 0f
}

fun getCoreLineHeightFactor(annotation: Annotation): Float {
  // Without a native annotation the factor is 1, meaning single spacing.
  return annotation.internal?.nativeAnnotation?.lineHeightFactor?.let { it * 0.86f } ?: 1f
}

/**
 * The margin is 1.5 times the border width, with the width taken as at least 1. Example: border 0
 * gives 1.5, border 4 gives 6.
 */
fun getFreeTextMargin(borderWidth: Float): Float {
  val center = max(borderWidth, 1f)
  return 1.5f * center
}

fun FreeTextAnnotation.getPadding(): Float {
  return getFreeTextPadding(borderWidth)
}

/**
 * Padding adds half the border to the margin. Example: border 2 gives 3 + 1 = 4.
 */
private fun getFreeTextPadding(borderWidth: Float): Float {
  return getFreeTextMargin(borderWidth) + borderWidth / 2
}

/** Smallest size that fits [contentSize] plus the padding on both sides. */
fun getMinimalFreeTextSize(borderWidth: Float, contentSize: Float): Float {
  return getFreeTextPadding(borderWidth) * 2 + contentSize
}

fun FreeTextAnnotation.getTextBoxRect(reuseBbox: RectF): RectF {
  val textInsets = textInsets
  return getBoundingBox(reuseBbox).run {
    RectF(
      left + textInsets.left,
      top - textInsets.top,
      right - textInsets.right,
      bottom + textInsets.bottom
    )
  }
}

fun FreeTextAnnotation.getTextBoxSize(reuseBbox: RectF): Size {
  val box = getBoundingBox(reuseBbox)
  val insetsWidth = textInsets.left + textInsets.right
  val insetsHeight = textInsets.top + textInsets.bottom
  // Sorting first makes width and height positive whatever the order of top and bottom.
  box.sort()
  return Size(box.width() - insetsWidth, box.height() - insetsHeight)
}

fun FreeTextAnnotation.getTextLayout(contents: CharSequence, textPaint: TextPaint, width: Int): DynamicLayout {
  // Layout width must be positive; a zero or negative width from large insets is raised to 1.
  val normalizedWidth = max(1, width)
  return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
    DynamicLayout
      .Builder
      .obtain(contents, textPaint, normalizedWidth)
      .setAlignment(Layout.Alignment.ALIGN_NORMAL)
      .setTextDirection(TextDirectionHeuristics.LTR)
      .setLineSpacing(0F, getCoreLineHeightFactor(this))
      .setIncludePad(false)
      .setUseLineSpacingFromFallbacks(true)
      .setBreakStrategy(LineBreaker.BREAK_STRATEGY_SIMPLE)
      .setHyphenationFrequency(LineBreaker.HYPHENATION_FREQUENCY_NORMAL)
      .setJustificationMode(LineBreaker.JUSTIFICATION_MODE_NONE)
      .setEllipsize(null)
      .build()
  } else {
    DynamicLayout(
      contents,
      textPaint,
      normalizedWidth,
      Layout.Alignment.ALIGN_NORMAL,
      getCoreLineHeightFactor(this),
      0F,
      false
    )
  }
}

fun FreeTextAnnotation.positionCallOutPoints() {
  if (callOutPoints.isEmpty()) {
    return
  }
  val points = callOutPoints
  // Find a nice edge to move the end and knee points to.
  val textBoxRect = getTextBoxRect(RectF())
  val center = PointF(textBoxRect.centerX(), textBoxRect.centerY())
  val start = points[0]
  var knee: PointF? = null
  val end: PointF
  // Three points mean start, knee, end; otherwise only start and end are used.
  if (points.size == 3) {
    knee = points[1]
    end = points[2]
  } else {
    end = points[1]
  }

  // Find the angle of the line between the box and the start point.
  // atan2 will give us a value between -pi and pi. Converting to
  // degrees will give us values between -180 and 180. Converting from
  // 0 to 360 will ensure that it's in the [0, 360) range.
  val angle = Math.toDegrees(atan2((start.y - center.y).toDouble(), (start.x - center.x).toDouble()))
  // Adding 360 before the modulo moves negative angles into range, for example -90 becomes 270.
  val angleD = (angle + 360) % 360

  // Depending on our angle, we want to put the end and knee points on a nice, neat edge of the box.
  if (angleD > 45 && angleD <= 135) {
    // Top
    end.set(center.x, textBoxRect.top)
    // The knee sits halfway between end and start along the axis leaving the edge, giving an
    // L-shaped leader.
    knee?.set(end.x, end.y - (end.y - start.y) / 2)
  } else if (angleD > 135 && angleD <= 225) {
    // Left
    end.set(textBoxRect.left, center.y)
    knee?.set(end.x - (end.x - start.x) / 2, end.y)
  } else if (angleD > 225 && angleD <= 315) {
    // Bottom
    end.set(center.x, textBoxRect.bottom)
    knee?.set(end.x, end.y - (end.y - start.y) / 2)
  } else {
    // Right
    end.set(textBoxRect.right, center.y)
    knee?.set(end.x - (end.x - start.x) / 2, end.y)
  }

  // Now we determine how much the bouding box needs to grow depending on
  // the start point of the callout and its position in relation to the
  // knee and the end point, creating the area into which we can draw the callout.
  val startPointOffset = 15f
  val margin = startPointOffset + getFreeTextMargin(this.borderWidth)
  // Each padding is how far the start point plus margin lies outside the text box on that side,
  // and 0 when it lies inside. Example: left 100, start.x 80, margin 16.5 gives 36.5.
  val paddingLeft = max(textBoxRect.left - (start.x - margin), 0f)
  val paddingBottom = max(start.y + margin - textBoxRect.top, 0f)
  val paddingRight = max(start.x + margin - textBoxRect.right, 0f)
  val paddingTop = max(textBoxRect.bottom - (start.y - margin), 0f)
  val size =
    RectF(textBoxRect.left - paddingLeft, textBoxRect.top + paddingBottom, textBoxRect.right + paddingRight, textBoxRect.bottom - paddingTop)
  boundingBox = size
  // EdgeInsets takes top, left, bottom, right; top gets paddingBottom because the growth above the
  // box is stored as paddingBottom here.
  textInsets = EdgeInsets(paddingBottom, paddingLeft, paddingTop, paddingRight)
  callOutPoints = points
}

fun FreeTextAnnotation.resizeAnnotationToFitText(
  pageSize: Size,
  widthScaleMode: ScaleMode,
  heightScaleMode: ScaleMode,
  paint: TextPaint? = null
) {
  // Nothing can change when both axes are fixed, so the text is not laid out at all.
  if (widthScaleMode == ScaleMode.FIXED && heightScaleMode == ScaleMode.FIXED) {
    return
  }
  val initialBox = boundingBox
  val isRotated = rotation == 90 || rotation == 270
  // With a 90 or 270 rotation the text runs along the page height, so that height limits the line
  // width.
  val maxWidth = if (isRotated) pageSize.height else pageSize.width

  // The content width depends on the rotation too - the insets along the text's lines are the
  // horizontal ones, or the vertical ones if the annotation is rotated, so exclude them from
  // `maxWidth` when calculating the size.
  // If the scale mode is `FIXED`, we only want to calculate the size for the visible text area (i.e. bounding box size minus insets).
  val insets =
    if (isRotated) {
      textInsets.top + textInsets.bottom + (getPadding() * 2)
    } else {
      textInsets.left + textInsets.right + (getPadding() * 2)
    }
  val contentSize =
    getContentsSize(
      width = if (widthScaleMode == ScaleMode.FIXED) initialBox.width() - insets else maxWidth - insets,
      paint = paint
    )

  // Each axis is clamped to the page so the box can never be larger than the page.
  val width = calculateSize(widthScaleMode, contentSize.width, initialBox.width()).run {
    min(pageSize.width, this)
  }
  val height = calculateSize(heightScaleMode, contentSize.height, initialBox.height()).run {
    min(pageSize.height, this)
  }

  if (intent == FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
    applyFinalBoundsForCallout(this, width, height, initialBox, pageSize)
  } else {
    applyFinalBoundsForFreetext(this, width, height, initialBox, pageSize)
  }
}

fun FreeTextAnnotation.rotateCallout(newRotation: Int) {
  if (intent != FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
    return
  }
  // Only quarter turns keep the text box axis-aligned, so other angles are rejected.
  require(newRotation % 90 == 0) { "Callout annotations can only be rotated in 90° increments." }
  if (rotation == newRotation) return

  // Normalized to [0, 360) so a turn from 270 to 0 is a 90 degree delta, not -270.
  val delta = (newRotation - rotation + 360) % 360

  val textInsets = this.textInsets
  // Filled with the current bounding box while computing the text box.
  val boundingBox = RectF()
  val initialTextBoxRect = this.getTextBoxRect(boundingBox)

  val rotatedRect = RectF().apply {
    val m = Matrix()
    m.setRotate(delta.toFloat(), initialTextBoxRect.centerX(), initialTextBoxRect.centerY())
    m.mapRect(this, initialTextBoxRect)
    // Matrix.mapRect returns a sorted rect with top below bottom in PDF terms, so top and bottom
    // are swapped back.
    if (bottom > top) {
      // Keep top above bottom.
      val t = top
      top = bottom
      bottom = t
    }
  }

  // A side without inset follows the rotated text box; a side with inset keeps whichever edge
  // reaches further, so the callout area is not clipped.
  boundingBox.apply {
    left = if (textInsets.left.toInt() == 0) rotatedRect.left else kotlin.math.min(left, rotatedRect.left)
    right = if (textInsets.right.toInt() == 0) rotatedRect.right else kotlin.math.max(right, rotatedRect.right)
    top = if (textInsets.top.toInt() == 0) rotatedRect.top else kotlin.math.max(top, rotatedRect.top)
    bottom = if (textInsets.bottom.toInt() == 0) rotatedRect.bottom else kotlin.math.min(bottom, rotatedRect.bottom)
  }

  this.boundingBox = boundingBox

  // The new insets are the gap between the widened bounding box and the rotated text box on each
  // side.
  this.textInsets = EdgeInsets(
    abs(boundingBox.top - rotatedRect.top),
    abs(rotatedRect.left - boundingBox.left),
    abs(rotatedRect.bottom - boundingBox.bottom),
    abs(boundingBox.right - rotatedRect.right)
  )

  positionCallOutPoints()
}

fun FreeTextAnnotation.updateFollowingConfiguration(
  annotationConfigurationRegistry: AnnotationConfigurationRegistry,
  pageSize: Size,
  paint: TextPaint? = null
) {
  val configuration: AnnotationTextResizingConfiguration? =
    annotationConfigurationRegistry.get(
      this.type,
      FreeTextAnnotationConfiguration::class.java
    )
  // Unless changed below, both axes stay FIXED, and the resize then returns without changes.
  val resize = ScaleMode.FIXED
  var widthResize = resize
  var heightResize = resize
  when {
    intent == FreeTextAnnotationIntent.FREE_TEXT_CALLOUT -> {
      // Callouts always size to fit their contents.
      widthResize = ScaleMode.SCALE
      heightResize = widthResize
    }
    configuration != null ->
      {
        if (configuration.isHorizontalResizingEnabled) {
          widthResize = ScaleMode.SCALE
        }
        if (configuration.isVerticalResizingEnabled) {
          heightResize = ScaleMode.SCALE
        }
      }
  }
  resizeAnnotationToFitText(
    pageSize = pageSize,
    widthScaleMode = widthResize,
    heightScaleMode = heightResize,
    paint = paint
  )
  // The resize moved the box, so the leader points are snapped again to the new text box edges.
  if (this.intent == FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
    this.positionCallOutPoints()
  }
}
