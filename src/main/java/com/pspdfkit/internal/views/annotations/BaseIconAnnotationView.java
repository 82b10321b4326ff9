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
    public void recycle() {
        annotation = null;
        setImageDrawable(null);
    }
}
