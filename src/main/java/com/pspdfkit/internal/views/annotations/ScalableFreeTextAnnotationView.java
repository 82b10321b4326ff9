/*
 * Wraps one FreeTextAnnotationView. setAnnotation and refresh pass through to it. onMeasure sizes
 * it to the text rect in PDF points, and onLayout scales and shifts it by getScale so it covers
 * that rect in view pixels. Subclasses move the text box by overriding getTextRect, as the callout
 * view does. The child is made once and lives as long as the wrapper; recycle only clears the
 * child.
 */
package com.pspdfkit.internal.views.annotations;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.ui.overlay.OverlayLayoutParams;

/**
 * Shows a free text annotation at any zoom: the {@link FreeTextAnnotationView} inside is laid out
 * at the text box's size in PDF points and scaled to this view's size, so the text wraps as in
 * the PDF whatever the zoom.
 */
public class ScalableFreeTextAnnotationView extends FrameLayout implements AnnotationView<FreeTextAnnotation>, Recyclable {
    @NonNull private final FreeTextAnnotationView freeTextAnnotationView;
    /**
     * The text rect from the last measure. onLayout reads it for the child's offset, so it depends
     * on onMeasure having run first.
     */
    @NonNull private final RectF textRect = new RectF();

    public ScalableFreeTextAnnotationView(@NonNull Context context,
                                          @NonNull PdfDocument document,
                                          @NonNull PdfConfiguration configuration,
                                          @NonNull AnnotationConfigurationRegistry annotationConfiguration) {
        super(context);
        freeTextAnnotationView = new FreeTextAnnotationView(context);
        // Added here, so the child's refreshBoundingBox finds this view as its parent and leaves
        // its placement to onLayout.
        addView(freeTextAnnotationView);
    }

    /** The text field that shows the annotation's text. */
    @NonNull
    public FreeTextAnnotationView asFreeTextAnnotationView() {
        return freeTextAnnotationView;
    }

    @Override
    public void setAnnotation(@NonNull FreeTextAnnotation annotation) {
        freeTextAnnotationView.setAnnotation(annotation);
        // The child is bound first, so getAnnotation, used here and while measuring, returns the
        // new annotation.
        refreshBoundingBox();
    }

    @Nullable
    @Override
    public FreeTextAnnotation getAnnotation() {
        return freeTextAnnotationView.getAnnotation();
    }

    @Override
    public void refresh() {
        freeTextAnnotationView.refresh();
        // Text or style changes may change the text rect, so the child is measured, laid out and
        // drawn again.
        requestLayout();
        invalidate();
    }

    /**
     * Where the text box is inside the bounding box, in PDF points from its top left corner; the
     * whole bounding box by default.
     */
    protected void getTextRect(@NonNull FreeTextAnnotation annotation, @NonNull RectF outRect) {
        final RectF boundingBox = annotation.getBoundingBox();
        // In PDF coordinates top lies above bottom, so height() is negative; abs fixes both sides.
        // Left 0, top 40, right 150, bottom 0 gives 150 by 40.
        outRect.set(0, 0, Math.abs(boundingBox.width()), Math.abs(boundingBox.height()));
    }

    /** View pixels per PDF point. */
    protected float getScale() {
        final FreeTextAnnotation annotation = getAnnotation();
        final float width = annotation == null ? 0 : Math.abs(annotation.getBoundingBox().width());
        // View width divided by the box width in points: a 200 pt box in a 500 px view gives 2.5.
        // Without an annotation, or with a zero width, the scale is 1 instead of an infinite
        // value.
        return width == 0 ? 1 : getWidth() / width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This view takes whatever size its parent gives; only the child is sized from the
        // annotation.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        final FreeTextAnnotation annotation = getAnnotation();
        if (annotation != null) {
            getTextRect(annotation, textRect);
        } else {
            textRect.setEmpty();
        }
        // The child is measured at exactly the text rect in unscaled points, rounded, so its text
        // wraps as the PDF's box does. A rect of 150.4 by 40.6 measures it at 150 by 41.
        freeTextAnnotationView.measure(MeasureSpec.makeMeasureSpec(Math.round(textRect.width()), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(Math.round(textRect.height()), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final float scale = getScale();
        // Laid out unscaled at its measured size; the scale and translation below only change how
        // it is drawn, not its layout size.
        freeTextAnnotationView.layout(0, 0, freeTextAnnotationView.getMeasuredWidth(), freeTextAnnotationView.getMeasuredHeight());
        // A pivot at the top left makes scaling grow the child right and down from the origin
        // instead of around its centre.
        freeTextAnnotationView.setPivotX(0);
        freeTextAnnotationView.setPivotY(0);
        freeTextAnnotationView.setScaleX(scale);
        freeTextAnnotationView.setScaleY(scale);
        // The text rect's offset is in points and scaled like the child: an inset of 10 at scale
        // 2.5 moves it 25 px.
        freeTextAnnotationView.setTranslationX(textRect.left * scale);
        freeTextAnnotationView.setTranslationY(textRect.top * scale);
    }


    @Override
    public void recycle() {
        freeTextAnnotationView.recycle();
    }
}
