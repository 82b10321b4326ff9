package com.pspdfkit.internal.views.utils;

import android.graphics.RectF;
import android.view.animation.AnimationUtils;

import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.utilities.MathUtils;
import com.pspdfkit.internal.views.document.DocumentView;
import com.pspdfkit.internal.views.document.manager.LayoutManager;

public class Zoomer {

  private final LayoutManager layoutManager;
  private final DocumentView documentView;

  private boolean isRunning = false;
  
  private float startScale, currentScale, targetScale;
  private float focusX, focusY;
  private long zoomStartTime;
  private long zoomCurrentTime;
  private long zoomDuration;
  private Runnable zoomRunnable;

  public Zoomer(final DocumentView documentView, final LayoutManager layoutManager) {
    this.documentView = documentView;
    this.layoutManager = layoutManager;
  }

  /**
   * One animation step; linearly interpolates the scale from startScale to targetScale by elapsed
   * time and reports each step to the layout manager as a ratio to the previous step.
   */
  private void postZoom() {
    if (!isRunning) {
      return;
    }
    
    // Without a positive duration the zoom completes immediately.
    float amount = 1f;
    if (zoomDuration > 0) {
      // Fraction of the duration elapsed, e.g. 40 ms into a 200 ms zoom gives 0.2, so a zoom from
      // 1 to 3 reaches a scale of 1.4.
      amount = (float) (zoomCurrentTime - zoomStartTime) / (float) zoomDuration;
    }

    // Are we done already?
    if (amount < 1.0f) {
      final float newScale = startScale + ((targetScale - startScale) * amount);
      // onScale takes a factor relative to the last applied scale, not an absolute scale, so
      // currentScale must be updated right after each call.
      final float relativeScale = newScale / currentScale;
      layoutManager.onScale(relativeScale, focusX, focusY);
      currentScale = newScale;

      // Update the current time and schedule the next step in 8 ms.
      zoomCurrentTime = AnimationUtils.currentAnimationTimeMillis();
      ViewCompat.postOnAnimationDelayed(documentView, zoomRunnable, 8L);
    } else {
      // The final step snaps exactly to targetScale so rounding in earlier steps cannot leave the
      // scale off target.
      final float relativeScale = targetScale / currentScale;
      layoutManager.onScale(relativeScale, focusX, focusY);
      layoutManager.onScaleEnd(targetScale);
      isRunning = false;
    }
  }

  public boolean isFinished() {
    return !isRunning;
  }

  /**
   * Clearing the flag makes the next posted step return without scaling, so no onScaleEnd is sent
   * for an interrupted zoom.
   */
  public void interrupt() {
    isRunning = false;
  }

  /**
   * Finds the point that stays fixed when the content span is scaled onto the outside span.
   * Example: content 10..30 onto outside 0..100 gives length 80 and pivot (1000 - 0) / 80 = 12
   * after integer division. Equal span lengths mean no scaling, so the content midpoint is
   * returned instead.
   */
  public static int calculateZoomOutPivot(
      final int firstContentPoint, final int secondContentPoint, final int firstOutsidePoint, final int secondOutsidePoint) {

    final int length = (secondOutsidePoint - firstOutsidePoint) - (secondContentPoint - firstContentPoint);

    if (length != 0) {
      return ((firstContentPoint * secondOutsidePoint) - (firstOutsidePoint * secondContentPoint)) / length;
    } else {
      return (firstContentPoint + secondContentPoint) / 2;
    }
  }

  /**
   * Moves the current viewport over the given content rectangle in a zoomed out manner.
   * 
   * @param viewportRect Rectangle representing the viewport.
   * @param contentRect Rectangle around the content to display.
   */
  public void performZoom(final RectF viewportRect, final RectF contentRect, final float startScale,
      final long duration) {
    interrupt();

    // Fits the whole content rectangle into the viewport on its tighter axis, then clamps the
    // result to the layout manager's zoom limits.
    targetScale = MathUtils.clamp(Math.min(
          viewportRect.width() / contentRect.width(),
          viewportRect.height() / contentRect.height()) * startScale,
          layoutManager.getMinZoomScale(),
          layoutManager.getMaxZoomScale());
    final float relativeScale = targetScale / startScale;
    // Difference between the viewport span in content units at the target scale and the content
    // span; the content rectangle is grown by half of it on each side so its aspect matches the
    // viewport.
    final float currentXDiff = viewportRect.width() / relativeScale - contentRect.width();
    final float currentYDiff = viewportRect.height() / relativeScale - contentRect.height();

    // Calculate the coordinates of expanded content rectangle.
    contentRect.left -= currentXDiff / 2;
    contentRect.right += currentXDiff / 2;
    contentRect.top -= currentYDiff / 2;
    contentRect.bottom += currentYDiff / 2;

    // Calculate the pivot point of the current zoom.
    focusX = Zoomer.calculateZoomOutPivot((int) contentRect.left, (int) contentRect.right, (int) viewportRect.left,
        (int) viewportRect.right);
    focusY = Zoomer.calculateZoomOutPivot((int) contentRect.top, (int) contentRect.bottom, (int) viewportRect.top,
        (int) viewportRect.bottom);

    currentScale = startScale;
    this.startScale = startScale;
    this.zoomDuration = duration;

    // Scale differences under 0.1 are treated as no zoom and only scroll, so onScaleBegin and
    // onScaleEnd are never sent on this path.
    if (Math.abs(startScale - targetScale) < 0.1f) {
      // Zoom is already at the required level, just scroll to the desired location.
      final int xCenter = (int) ((contentRect.left + contentRect.right) / 2f - viewportRect.centerX());
      final int yCenter = (int) ((contentRect.top + contentRect.bottom) / 2f - viewportRect.centerY());
      layoutManager.scrollBy(xCenter, yCenter, (int) duration);
      isRunning = false;
      return;
    }

    // Perform the actual zoom.
    layoutManager.onScaleBegin(startScale, focusX, focusY);
    zoomStartTime = AnimationUtils.currentAnimationTimeMillis();
    zoomCurrentTime = zoomStartTime;
    isRunning = true;

    // A zero or negative duration runs one step synchronously, and that step jumps straight to the
    // target scale.
    if (zoomDuration > 0) {
      // Post the first step.
      zoomRunnable = () -> postZoom();
      ViewCompat.postOnAnimationDelayed(documentView, zoomRunnable, 8L);
    } else {
      postZoom();
    }
  }
  
  /**
   * Smoothly zooms the document at the given focus point by a given factor.
   * 
   * @param focusX Focus point X, absolute coordinates.
   * @param focusY Focus point Y, absolute coordinates.
   * @param startScale Starting scale to be used for animation.
   * @param targetScale Target scale to be achieved after the animation.
   * @param duration Duration in ms.
   */
  public void performZoom(final float focusX, final float focusY, final float startScale, final float targetScale,
      final long duration) {
    interrupt();

    this.focusX = focusX;
    this.focusY = focusY;
    this.currentScale = startScale;
    this.startScale = startScale;
    this.targetScale = targetScale;
    this.zoomDuration = duration;

    layoutManager.onScaleBegin(startScale, focusX, focusY);
    zoomStartTime = AnimationUtils.currentAnimationTimeMillis();
    zoomCurrentTime = zoomStartTime;
    isRunning = true;

    if (zoomDuration > 0) {
      // Post the first step.
      zoomRunnable = () -> postZoom();
      ViewCompat.postOnAnimationDelayed(documentView, zoomRunnable, 8L);
    } else {
      postZoom();
    }
  }
}
