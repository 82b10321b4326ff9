/*
 * Shows an annotation whose appearance depends on an asset resource that may not be available yet.
 * While the asset is not loaded or has failed, the view overlays a centered cross. While the asset
 * is downloading, it overlays an indeterminate spinner. Both overlays are cleared once a rendered
 * bitmap arrives for a loaded resource. setAnnotation and refresh look up the resource, register
 * this view as its listener and schedule the matching overlay, and the download callbacks
 * reschedule it later. Every overlay change goes through one delayed runnable, so only the most
 * recently scheduled state is applied. recycle and bitmap delivery unregister the listener and
 * cancel any pending change.
 */
package com.pspdfkit.instant.internal.views.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.instant.exceptions.InstantException;
import com.pspdfkit.instant.internal.annotations.resources.InstantAssetAnnotationResource;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.annotations.resources.AnnotationResource;
import com.pspdfkit.internal.utilities.ThemeUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.views.annotations.RenderedAnnotationView;

public class InstantAssetAnnotationView extends RenderedAnnotationView implements InstantAssetAnnotationResource.OnAssetLoadedListener {

  /**
   * Text size to be used for error text, in dp.
   */
  private static final int ERROR_TEXT_SIZE_DP = 24;
  /**
   * Delay before a scheduled overlay change runs; scheduling another change within this window
   * cancels the pending one.
   */
  private static final int UI_STATE_UPDATE_DELAY_MS = 300;

  @Nullable
  private InstantAssetAnnotationResource annotationResource;

  @Nullable
  private ProgressBar progressBar;

  @Nullable
  private TextView errorView;

  /**
   * Theme background color, falling back to white, painted behind the view while either overlay is
   * visible.
   */
  private final int statusBackgroundColor;

  /**
   * The one pending overlay change, kept so it can be cancelled; null when nothing is posted.
   */
  @Nullable
  private Runnable updateUiStateRunnable;

  public InstantAssetAnnotationView(@NonNull Context context, @NonNull PdfConfiguration configuration, @NonNull PdfDocument document) {
    super(context, configuration, document);
    statusBackgroundColor = ThemeUtils.getThemeColor(getContext(), R.attr.pspdf__backgroundColor, R.color.pspdf__color_white);
  }

  private void hideErrorView() {
    if (errorView != null) {
      errorView.setVisibility(GONE);
    }
    refreshBackgroundColor();

  }

  private void hideProgressBar() {
    if (progressBar != null) {
      progressBar.setVisibility(GONE);
    }
    refreshBackgroundColor();
  }

  /**
   * Does nothing when there is no annotation or the resource is not an asset resource, leaving the
   * previous annotationResource in place; states other than those listed add no listener and
   * schedule no overlay.
   */
  private void refreshAnnotationResource() {
    final Annotation annotation = getAnnotation();
    if (annotation == null) {
      return;
    }
    AnnotationResource resource = annotation.getInternal().getAnnotationResource();
    if (resource instanceof InstantAssetAnnotationResource) {
      annotationResource = (InstantAssetAnnotationResource) resource;
      switch (annotationResource.getAssetLoadState()) {
        case NOT_LOADED:
        case ERROR:
          annotationResource.addOnResourceLoadedListener(this);
          updateUiStateDelayed(this::showErrorView);
          break;
        case DOWNLOADING:
          annotationResource.addOnResourceLoadedListener(this);
          updateUiStateDelayed(this::showProgressBar);
          break;
        default:
          break;
      }
    }
  }

  /**
   * The hide and show methods call this after changing visibility, so the background always
   * follows whichever overlay is currently visible.
   */
  private void refreshBackgroundColor() {
    if (errorView != null && errorView.getVisibility() == VISIBLE) {
      setBackgroundColor(statusBackgroundColor);
    } else if (progressBar != null && progressBar.getVisibility() == VISIBLE) {
      setBackgroundColor(statusBackgroundColor);
    } else {
      setBackground(null);
    }
  }

  private void removeScheduledUiStateUpdate() {
    if (updateUiStateRunnable != null) {
      removeCallbacks(updateUiStateRunnable);
      updateUiStateRunnable = null;
    }
  }

  @Override
  public void onAssetDownloadFailed(@NonNull InstantAssetAnnotationResource resource, @NonNull InstantException exception) {
    // The listener stays registered, so a later download start or finish still updates the view.
    updateUiStateDelayed(this::showErrorView);
  }

  @Override
  public void onAssetDownloadFinished(@NonNull InstantAssetAnnotationResource resource) {
    // Unregistering and refreshing run on the main thread; refresh then re-reads the resource
    // state and re-renders the annotation.
    Modules.getThreading().runOnTheMainThread(() -> {
      if (annotationResource != null) {
        annotationResource.removeOnResourceLoadedListener(this);
        refresh();
      }
    });
  }

  @Override
  public void onAssetDownloadStarted(@NonNull InstantAssetAnnotationResource resource) {
    updateUiStateDelayed(this::showProgressBar);
  }

  @Override
  protected void onRenderedBitmapReady(@NonNull Bitmap bitmap) {
    // Bitmaps that arrive while the asset is not loaded are dropped, so the overlay stays until a
    // render after loading; with no asset resource, every bitmap is shown.
    if (annotationResource == null || annotationResource.isLoaded()) {
      super.onRenderedBitmapReady(bitmap);
      if (annotationResource != null) {
        annotationResource.removeOnResourceLoadedListener(this);
      }
      removeScheduledUiStateUpdate();
      hideProgressBar();
      hideErrorView();
    }
  }

  @Override
  public void recycle() {
    // Unregistering and clearing the resource stops callbacks for the old annotation from reaching
    // a reused view, and cancelling the pending change keeps it from showing an overlay after
    // recycling.
    super.recycle();

    if (annotationResource != null) {
      annotationResource.removeOnResourceLoadedListener(this);
      annotationResource = null;
    }
    removeScheduledUiStateUpdate();
    hideProgressBar();
    hideErrorView();
  }

  @Override
  public void refresh() {
    // The resource lookup runs first, so annotationResource is current when onRenderedBitmapReady
    // checks whether the asset is loaded.
    refreshAnnotationResource();
    super.refresh();
  }

  private void showErrorView() {
    // The progress bar is hidden first so that only one overlay is visible at a time; the cross is
    // created on first use and reused afterwards.
    hideProgressBar();
    if (errorView == null) {
      errorView = new TextView(getContext());
      errorView.setText("\u2715");
      errorView.setTextColor(ResourcesCompat.getColor(getResources(), android.R.color.darker_gray, null));
      // The size is in pixels, made from dp.
      errorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.dpToPx(getContext(), ERROR_TEXT_SIZE_DP));
      errorView.setGravity(Gravity.CENTER);
      addView(errorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    } else {
      errorView.setVisibility(VISIBLE);
    }
    refreshBackgroundColor();
  }


  private void showProgressBar() {
    // The error cross is hidden first; the spinner is created on first use and only made visible
    // again afterwards.
    hideErrorView();
    if (progressBar == null) {
      progressBar = new ProgressBar(getContext());
      progressBar.setIndeterminate(true);
      addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    } else {
      progressBar.setVisibility(VISIBLE);
    }
    refreshBackgroundColor();
  }

  @Override
  public void setAnnotation(@NonNull Annotation annotation) {
    // Passing the same annotation again skips a repeat listener registration and resource lookup.
    if (annotation.equals(getAnnotation())) {
      return;
    }
    super.setAnnotation(annotation);
    refreshAnnotationResource();
  }

  private void updateUiStateDelayed(@NonNull Runnable runnable) {
    // Example: a download start followed by a failure within 300 ms shows only the error cross.
    removeScheduledUiStateUpdate();
    updateUiStateRunnable = runnable;
    postDelayed(runnable, UI_STATE_UPDATE_DELAY_MS);
  }
}
