package com.pspdfkit.internal.views.page.handler;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

/**
 * Page mode handler for the NONE tool: it takes part in the creation-mode lifecycle but never
 * consumes touches and draws nothing, so events fall through to views below.
 */
public class NoneAnnotationSelectedModeHandler implements AnnotationPageModeHandler {
  @NonNull private final AnnotationCreationSpecialModeHandler handler;

  public NoneAnnotationSelectedModeHandler(@NonNull AnnotationCreationSpecialModeHandler handler) {
    this.handler = handler;
  }

  @NonNull
  @Override
  public AnnotationTool getAnnotationTool() {
    return AnnotationTool.NONE;
  }

  @NonNull
  @Override
  public AnnotationToolVariant getAnnotationToolVariant() {
    return AnnotationToolVariant.defaultVariant();
  }

  @NonNull
  @Override
  public PageModeHandlerType getPageModeHandlerType() {
    return PageModeHandlerType.NONE_ANNOTATIONS;
  }

  /**
   * Called when the mode is entered.
   *
   * @param parentView The {@link SpecialModeView} which contains this overlay.
   */
  @Override
  public void onEnterMode(@NonNull SpecialModeView parentView) {
    // Registers this handler with the creation handler so the active tool is known even when no
    // annotation type is selected.
    handler.onEnterAnnotationCreationMode(this);
  }

  /**
   * Called when the mode is exited.
   */
  @Override
  public boolean onExitMode() {
    handler.onExitAnnotationCreationMode(this);
    // Returns false in each lifecycle callback; nothing here asks the caller for extra handling.
    return false;
  }

  @Override
  public boolean onRecycleMode() {
    // Recycling reports to the creation handler just as exiting does, so it is not left holding
    // this instance.
    handler.onRecycleAnnotationCreationMode(this);
    return false;
  }

  @Override
  public boolean onChangeMode() {
    return false;
  }

  /**
   * Called by {@link SpecialModeView#dispatchTouchEvent(MotionEvent)}. You should handle all
   * events and return true if you want to consume them. If return false, event propagates and can
   * be picked by next view.
   *
   * @param event The event to handle.
   * @return True if the event was handled.
   */
  @Override
  public boolean onTouchEvent(@NonNull MotionEvent event) {
    // Never consumes events, so taps and gestures reach the views below while this mode is active.
    return false;
  }

  /**
   * Draws on top of the PDF pages.
   *
   * @param canvas The canvas to draw on.
   */
  @Override
  public void onDraw(@NonNull Canvas canvas) {

  }

  /**
   * Called when the page view matrix is updated. When the page view matrix changes the
   * mode should update it's internal data to reflect that.
   *
   * @param pageToViewTransformationMatrix Current page to view transformation matrix.
   */
  @Override
  public void onPageViewUpdated(@NonNull Matrix pageToViewTransformationMatrix) {

  }
}
