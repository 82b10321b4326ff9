/*
 * Places stamps chosen from a picker. When the base starts the stamp editor for a tap,
 * startStampEditor opens the picker dialog and stores on it the tap in PDF points, the page index
 * and the configured stamp items. When a stamp is picked, onStampPicked finds that dialog again
 * through the fragment manager, reads the tap back, closes the dialog, then sizes the stamp,
 * centres it, keeps it on the page and adds it. finishStampEditor and onRemoveListeners tidy up
 * the picker.
 */
package com.pspdfkit.internal.views.page.handler;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.configuration.StampAnnotationConfiguration;
import com.pspdfkit.annotations.stamps.StampPickerItem;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.ui.dialog.stamps.StampPickerDialog;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.Size;

/** Creates a stamp picked in the stamp picker, centred where the user tapped. */
public class StampAnnotationModeHandler extends BaseStampAnnotationModeHandler implements StampPickerDialog.StampPickerDialogListener {

    public StampAnnotationModeHandler(@NonNull AnnotationCreationSpecialModeHandler handler, @NonNull AnnotationToolVariant toolVariant) {
        super(handler, toolVariant);
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.STAMP;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.STAMP_ANNOTATIONS;
    }

    /** Shows the picker with the configured stamps; the tap is kept with it. */
    @Override
    protected void startStampEditor(float x, float y) {
        // The tap arrives in view pixels. It is stored in PDF points, so it stays valid if the
        // page is zoomed or scrolled while the picker is open.
        final PointF touchPoint = TransformationUtils.convertViewPointToPdfPoint(new PointF(x, y), pageLayout.getPdfToViewTransformation(null));
        final StampPickerDialog dialog = StampPickerDialog.show(handler.getFragment().getParentFragmentManager(), this);
        // The tap and the page are kept on the dialog rather than on this handler, so
        // onStampPicked reads them from whichever picker the fragment manager holds.
        dialog.setTouchPoint(touchPoint);
        dialog.setPageIndex(pageIndex);
        final StampAnnotationConfiguration configuration = handler.getFragment().getAnnotationConfiguration()
            .get(AnnotationTool.STAMP, getAnnotationToolVariant(), StampAnnotationConfiguration.class);
        // With no stamp configuration for this tool variant, the picker is left with its own
        // items.
        if (configuration != null) {
            dialog.setItems(configuration.getAvailableStampPickerItems());
        }
    }

    /** The picked stamp is centred on the tap, kept on the page, and added. */
    @Override
    public void onStampPicked(@NonNull StampPickerItem stamp, boolean fromCustomStampPicker) {
        final StampPickerDialog dialog = StampPickerDialog.findFragment(handler.getFragment().getParentFragmentManager());
        // The touch point comes only from the picker that is found. If there is no picker, no
        // point can be known.
        final PointF touchPoint = dialog == null ? null : dialog.getTouchPoint();
        if (dialog != null) {
            dialog.dismiss();
        }
        // Without a stored tap there is nowhere to centre the stamp, so nothing is added.
        if (touchPoint == null) return;
        final StampAnnotation annotation = stamp.createStampAnnotation(pageIndex);
        final RectF box = annotation.getBoundingBox();
        final float width = Math.max(MIN_STAMP_ANNOTATION_PDF_SIZE, box.width());
        // PDF boxes have top above bottom, so the height is top minus bottom. Both sides are
        // raised to at least the minimum stamp size.
        final float height = Math.max(MIN_STAMP_ANNOTATION_PDF_SIZE, box.top - box.bottom);
        // For a 200 × 60 stamp at (300, 500), this gives left 200, top 530, right 400, bottom 470.
        // Top stays above bottom, as for any PDF box.
        final RectF centred = new RectF(touchPoint.x - width / 2, touchPoint.y + height / 2, touchPoint.x + width / 2, touchPoint.y - height / 2);
        final Size pageSize = document.getPageSize(pageIndex);
        // The page box is written in the same top-above-bottom form: top is the page height and
        // bottom is 0.
        DrawingUtils.clampPdfRectToRect(centred, new RectF(0, pageSize.height, pageSize.width, 0));
        annotation.setBoundingBox(centred);
        handler.applyAnnotationDefaults(annotation);
        addStampAnnotationToDocument(annotation);
    }

    /** Closing the editor closes the picker. */
    @Override
    protected void finishStampEditor(boolean insertClosedStamp) {
        final StampPickerDialog dialog = StampPickerDialog.findFragment(handler.getFragment().getParentFragmentManager());
        // Only a picker that is still attached to its fragment manager is dismissed.
        if (dialog != null && dialog.isAdded()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onRemoveListeners() {
        StampPickerDialog.restore(handler.getFragment().getParentFragmentManager(), null);
    }
}
