package com.pspdfkit.internal.views.annotations;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.internal.utilities.recycler.Recyclable;
import com.pspdfkit.ui.overlay.OverlayLayoutParams;

/**
 * Shows an annotation that the PDF draws as an icon (note, file, sound) with the platform's icon
 * for it, tinted in the annotation's colour and laid out at its bounding box. It shows its
 * annotation at once.
 */
abstract class BaseIconAnnotationView extends AppCompatImageView implements AnnotationView<Annotation>, Recyclable {
    @Nullable private Annotation annotation;

    BaseIconAnnotationView(@NonNull Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void setAnnotation(@NonNull Annotation annotation) {
        this.annotation = annotation;
        refreshBoundingBox();
        refresh();
    }

    @Nullable
    @Override
    public Annotation getAnnotation() {
        return annotation;
    }

    @NonNull
    @Override
    public View asView() {
        return this;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public void refresh() {
        final Annotation annotation = this.annotation;
        if (annotation == null) {
            return;
        }
        setImageResource(PresentationUtils.getAnnotationIconRes(annotation));
        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(PresentationUtils.getAnnotationColor(annotation)));
        setAlpha(annotation.getAlpha());
    }

    @Override
    public void refreshBoundingBox() {
        final Annotation annotation = this.annotation;
        if (annotation == null) {
            return;
        }
        if (getLayoutParams() instanceof OverlayLayoutParams) {
            ((OverlayLayoutParams) getLayoutParams()).pageRect.pageRect.set(annotation.getBoundingBox());
            requestLayout();
        } else {
            setLayoutParams(new OverlayLayoutParams(annotation.getBoundingBox(), OverlayLayoutParams.SizingMode.LAYOUT));
        }
    }

    @Override
    public int getApproximateMemoryUsage() {
        return 0;
    }

    @Override
    public void addOnReadyForDisplayCallback(@NonNull OnReadyForDisplayCallback callback) {
        callback.onReadyForDisplay(this);
    }

    @Override
    public void recycle() {
        annotation = null;
        setImageDrawable(null);
    }
}
