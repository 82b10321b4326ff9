/*
 * Image stamp handler that takes its source image from the device gallery. It extends the base
 * image stamp handler and overrides its hooks to supply the image tool, the image handler type, a
 * per-page fragment tag and the gallery launch.
 */
package com.pspdfkit.internal.views.page.handler;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.pspdfkit.document.image.ImagePicker;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

/**
 * A page mode handler used for starting stamp annotation creation using the gallery image.
 */
public class GalleryImageStampAnnotationModeHandler extends BaseImageStampAnnotationModeHandler {

    private static final String FRAGMENT_TAG_PREFIX = "com.pspdfkit.ui.GalleryImageStampAnnotationModeHandler.FRAGMENT_TAG.";

    public GalleryImageStampAnnotationModeHandler(@NonNull AnnotationCreationSpecialModeHandler specialModeHandler,
            @NonNull AnnotationToolVariant annotationToolVariant) {
        super(specialModeHandler, annotationToolVariant);
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.IMAGE;
    }

    @Override
    protected String getFragmentTag() {
        // Appending the page index gives each page its own tag, e.g. the prefix followed by 3 for
        // page index 3.
        return FRAGMENT_TAG_PREFIX + pageIndex;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.IMAGE_ANNOTATIONS;
    }

    @Override
    protected void onStampCreatedFromImage(@NonNull Uri uri) {
        // Do nothing
    }

    @Override
    protected void startImagePicker() {
        // The field is read once into a local so the null check and the call see the same picker;
        // when there is no picker, nothing starts.
        ImagePicker imagePicker = this.imagePicker;
        if (imagePicker != null) {
            imagePicker.startImageGallery();
        }
    }
}
