package com.pspdfkit.internal.views.page.handler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;
import com.pspdfkit.internal.utilities.rx.SimpleCompletableObserver;
import com.pspdfkit.internal.views.page.PageLayout;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

/**
 * Creates a note annotation where the user taps on the page. A tap is a DOWN followed by an UP
 * within the touch slop; a drag creates nothing.
 */
public class NoteCreationModeHandler implements AnnotationPageModeHandler {

  private static final String LOG_TAG = "PSPDFKit.NoteAnnotations";

  private final AnnotationCreationSpecialModeHandler handler;

  private final AnnotationToolVariant toolVariant;
  private final Context context;

  /**
   * Raw screen position of the last DOWN; null when no tap is pending or after a note was created.
   */
  private Point lastDownEvent;

  PdfDocument document;
  private PageLayout pageLayout;
  private int pageIndex;

  public NoteCreationModeHandler(@NonNull AnnotationCreationSpecialModeHandler handler, @NonNull AnnotationToolVariant toolVariant) {
    this.handler = handler;
    this.toolVariant = toolVariant;
    this.context = handler.getContext();
  }

  @NonNull
  @Override
  public AnnotationTool getAnnotationTool() {
    return AnnotationTool.NOTE;
  }

  @NonNull
  @Override
  public AnnotationToolVariant getAnnotationToolVariant() {
    return toolVariant;
  }

  @NonNull
  @Override
  public PageModeHandlerType getPageModeHandlerType() {
    return PageModeHandlerType.NOTE_ANNOTATIONS;
  }

  /**
   * Called when the mode is entered.
   *
   * @param parentView The {@link SpecialModeView} which contains this overlay.
   */
  @Override
  public void onEnterMode(@NonNull SpecialModeView parentView) {
    // Page layout, document and page index are cached on entry; touch handling depends on them, so
    // events must not arrive before this call.
    pageLayout = parentView.getParentView();
    document = pageLayout.getState().getDocument();
    pageIndex = pageLayout.getState().getPageIndex();
    handler.onEnterAnnotationCreationMode(this);

  }

  /**
   * Called when the mode is exited.
   */
  @Override
  public boolean onExitMode() {
    handler.onExitAnnotationCreationMode(this);
    return false;
  }

  @Override
  public boolean onChangeMode() {
    return false;
  }

  @Override
  public boolean onRecycleMode() {
    handler.onRecycleAnnotationCreationMode(this);
    return false;
  }

  /**
   * Called by {@link SpecialModeView#dispatchTouchEvent(MotionEvent)}. You should handle all events and return true if you want to consume them.
   * If return false, event propagates and can be picked by next view.
   *
   * @param event The event to handle.
   * @return True if the event was handled.
   */
  @Override
  public boolean onTouchEvent(@NonNull MotionEvent event) {
    // Slop is measured in raw screen coordinates, matching how lastDownEvent was stored, so page
    // scrolling does not shift the comparison.
    if (event.getActionMasked() == MotionEvent.ACTION_UP && lastDownEvent != null &&
        !ViewUtils.slopThresholdHit(context, lastDownEvent.x, lastDownEvent.y, (int) event.getRawX(), (int) event.getRawY())) {

      // Starts as a zero-size rect at the tap point in view coordinates, then converts it to PDF
      // coordinates.
      final RectF boundingRect = new RectF(event.getX(), event.getY(), event.getX(), event.getY());
      final Matrix pdfToViewTransformation = pageLayout.getPdfToViewTransformation(null);
      TransformationUtils.convertViewRectToPdfRect(boundingRect, pdfToViewTransformation);

      // Grow the tapped point into a note box of 16 pt around it on each side.
      boundingRect.inset(-16, -16);
      // The note box is 32 by 32 PDF points, centred on the tap; a tap at (100, 200) gives (84,
      // 184)-(116, 216).
      createNoteAnnotation(boundingRect);
      // Cleared so another UP without a fresh DOWN cannot create a second note.
      lastDownEvent = null;
      return true;
    }
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      lastDownEvent = new Point((int) event.getRawX(), (int) event.getRawY());
      // DOWN is consumed so this view still receives the matching UP.
      return true;
    }
    return false;
  }

  // region Private methods.
  private void createNoteAnnotation(@NonNull RectF annotationBounds) {
    final String iconName = handler.getFragment().getAnnotationPreferences().getNoteAnnotationIcon(AnnotationTool.NOTE, toolVariant);

    final NoteAnnotation annotation = new NoteAnnotation(pageIndex, annotationBounds, "", iconName);
    prepareNewAnnotationBeforeAdding(annotation);

    // The add runs on the background scheduler; the completion callbacks, which select and edit
    // the note, run on the scheduler from b_2.e().
    document.getAnnotationProvider()
        .addAnnotationToPageAsync(annotation)
        .subscribeOn(Modules.getThreading().getBackgroundScheduler())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SimpleCompletableObserver() {
          @Override
          public void onComplete() {
            // Selection comes before entering editing mode so the editor targets the new note.
            pageLayout.getPageEditor().setSelectedAnnotations(annotation);
            handler.getFragment().notifyAnnotationHasChanged(annotation);
            // Enter editing mode for the created annotation.
            handler.getFragment().enterAnnotationEditingMode(annotation);
            if (pageLayout.getPdfConfiguration().showNoteEditorForNewNoteAnnotations()) {
              handler.showAnnotationEditor(annotation);
            }
            Modules.getAnalytics().event("create_annotation").addAnnotationData(annotation).send();
          }

          @Override
          public void onError(@NonNull Throwable e) {
            // Failures are only logged; no note is selected and the mode stays as it was.
            PdfLog.e(LOG_TAG, e, "Failed to create note annotation.");
          }
        });
  }

  /**
   * Defaults are applied first so the preferred color then replaces any default color.
   */
  protected void prepareNewAnnotationBeforeAdding(@NonNull NoteAnnotation annotation) {
    handler.applyAnnotationDefaults(annotation);

    // Assign color based on current preferences.
    annotation.setColor(handler.getFragment().getAnnotationPreferences().getColor(AnnotationTool.NOTE, toolVariant));
  }
  // endregion

  /**
   * Draws on top of the PDF pages.
   *
   * @param canvas The canvas to draw on.
   */
  @Override
  public void onDraw(@NonNull Canvas canvas) {

  }

  /**
   * Called when the page view matrix is updated. When the page view matrix changes the mode should update it's internal data to reflect that.
   *
   * @param pageToViewTransformationMatrix Current page to view transformation matrix.
   */
  @Override
  public void onPageViewUpdated(@NonNull Matrix pageToViewTransformationMatrix) {

  }
}
