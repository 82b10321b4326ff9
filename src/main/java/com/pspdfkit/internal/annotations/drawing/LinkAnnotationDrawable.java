/*
 * While a link is pressed, draws a translucent blue rectangle over its screen rect, and draws
 * nothing otherwise. On a tap it hands the link's action to the resolver.
 */
package com.pspdfkit.internal.annotations.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionResolver;
import com.pspdfkit.internal.annotations.AnnotationDrawable;

/** A link on the page: highlighted while pressed, runs its action when tapped. */
public class LinkAnnotationDrawable extends AnnotationDrawable {
    /**
     * An alpha of 64 out of 255 lets the page show through the highlight.
     */
    private static final int PRESSED_HIGHLIGHT_COLOR = Color.argb(64, 33, 150, 243);

    @Nullable private final ActionResolver actionResolver;
    private final Paint pressedPaint = new Paint();

    public LinkAnnotationDrawable(@NonNull LinkAnnotation annotation, @Nullable ActionResolver actionResolver) {
        super(annotation);
        this.actionResolver = actionResolver;
        pressedPaint.setColor(PRESSED_HIGHLIGHT_COLOR);
        pressedPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(@NonNull Context context, @NonNull Canvas canvas) {
        if (isPressed()) {
            canvas.drawRect(getPagePosition().getScreenRect(), pressedPaint);
        }
    }

    @Override
    public void onTap() {
        final Action action = ((LinkAnnotation) getAnnotation()).getAction();
        // A tap does nothing when the link has no action or when the drawable was made without a
        // resolver.
        if (action != null && actionResolver != null) {
            actionResolver.executeAction(action);
        }
    }
}
