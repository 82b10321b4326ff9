/*
 * Makes image stamps from photos. The picker's camera capture supplies the image, and the picker's
 * fragment tag ends with the page index, so every page has its own. Once the stamp is added, the
 * photo's temporary file is deleted. The handler reports the camera tool and the image annotations
 * page mode type.
 */
package com.pspdfkit.internal.views.page.handler;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.pspdfkit.document.image.ImagePicker;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

/** A page mode handler that makes a stamp of a photo taken with the camera. */
public class CameraImageStampAnnotationModeHandler extends BaseImageStampAnnotationModeHandler {

    private static final String FRAGMENT_TAG_PREFIX = "com.pspdfkit.ui.CameraImageStampAnnotationModeHandler.FRAGMENT_TAG.";

    public CameraImageStampAnnotationModeHandler(@NonNull AnnotationCreationSpecialModeHandler specialModeHandler,
            @NonNull AnnotationToolVariant annotationToolVariant) {
        super(specialModeHandler, annotationToolVariant);
    }

    @NonNull
    @Override
    public AnnotationTool getAnnotationTool() {
        return AnnotationTool.CAMERA;
    }

    @Override
    protected String getFragmentTag() {
        // The page index is appended to the prefix, so page 3's tag ends in "3".
        return FRAGMENT_TAG_PREFIX + pageIndex;
    }

    @NonNull
    @Override
    public PageModeHandlerType getPageModeHandlerType() {
        return PageModeHandlerType.IMAGE_ANNOTATIONS;
    }

    /** The photo's temporary file is not needed once the stamp holds the image. */
    @Override
    protected void onStampCreatedFromImage(@NonNull Uri uri) {
        ImagePicker.deleteTemporaryFile(context, uri);
    }

    @Override
    protected void startImagePicker() {
        // Copied to a local so the check and the call see the same picker. It is null before
        // entry, and then the camera does not start.
        final ImagePicker imagePicker = this.imagePicker;
        if (imagePicker != null) {
            imagePicker.startCamera();
        }
    }
}
