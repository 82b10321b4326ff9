/*
 * A tap stores its point, converted to PDF coordinates, and starts the subclass's picker. When an
 * image comes back through the picker listener, it is decoded on the background scheduler. Back on
 * the main thread, a stamp holding the bitmap is built around the stored point, given the tool's
 * defaults and added to the document. The picker is created on entry under the subclass's fragment
 * tag. The listener and any pending decode are let go when listeners are removed.
 */
package com.pspdfkit.internal.views.page.handler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.document.image.ImagePicker;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.views.page.SpecialModeView;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;
import com.pspdfkit.utils.PdfLog;
import com.pspdfkit.utils.Size;

import java.io.InputStream;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Creates a stamp of an image where the user taps: the image is picked (by a subclass's picker), and
 * the stamp, at most a third of the page's size, is centred on the tap.
 */
public abstract class BaseImageStampAnnotationModeHandler extends BaseStampAnnotationModeHandler implements ImagePicker.OnImagePickedListener {

    private static final String LOG_TAG = "PSPDFKit.ImageStamps";

    /**
     * Created on entry and null before it, so subclasses check it before launching the picker.
     */
    @Nullable protected ImagePicker imagePicker;
    /** The tapped point in PDF points, where the stamp goes. */
    @Nullable private PointF touchPoint;
    /**
     * The pending decode. Disposing it drops the subscription, so no stamp is added after
     * listeners are removed.
     */
    @Nullable private Disposable decodingDisposable;

    protected BaseImageStampAnnotationModeHandler(@NonNull AnnotationCreationSpecialModeHandler handler, @NonNull AnnotationToolVariant toolVariant) {
        super(handler, toolVariant);
    }

    /** The tag of the picker's fragment, one for each page. */
    protected abstract String getFragmentTag();

    protected abstract void startImagePicker();

    /** The stamp for the image was added to the page. */
    protected abstract void onStampCreatedFromImage(@NonNull Uri uri);

    @Override
    public void onEnterMode(@NonNull SpecialModeView specialModeView) {
        super.onEnterMode(specialModeView);
        // The picker is registered with the parent fragment's manager under the subclass's tag.
        imagePicker = new ImagePicker(handler.getFragment().getParentFragmentManager(), getFragmentTag());
        imagePicker.setOnImagePickedListener(this);
    }

    @Override
    protected void onRemoveListeners() {
        if (imagePicker != null) {
            imagePicker.setOnImagePickedListener(null);
        }
        if (decodingDisposable != null) {
            decodingDisposable.dispose();
        }
    }

    @Override
    protected void startStampEditor(float x, float y) {
        // Kept in PDF points, so the stamp lands on the same page spot even if the view is zoomed
        // or scrolled before the image arrives.
        touchPoint = TransformationUtils.convertViewPointToPdfPoint(new PointF(x, y), pageLayout.getPdfToViewTransformation(null));
        startImagePicker();
    }

    @Override
    public void onImagePicked(@NonNull Uri imageUri) {
        // Read once into a local, so the decode result uses the tap of this pick even if
        // touchPoint changes while decoding.
        final PointF point = touchPoint;
        // An image that arrives with no stored tap, as after a cancel or picker error, makes no
        // stamp and shows no dialog.
        if (point == null) return;
        showProgressDialog();
        // The content URI is opened and decoded off the main thread. Try-with-resources closes the
        // stream whether decoding works or fails.
        decodingDisposable = Single.fromCallable(() -> {
                try (InputStream stream = context.getContentResolver().openInputStream(imageUri)) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    // decodeStream gives null for data it can't read. Throwing sends that case to
                    // the error callback, which hides the dialog and logs.
                    if (bitmap == null) throw new IllegalArgumentException("Not an image: " + imageUri);
                    return bitmap;
                }
            })
            .subscribeOn(Modules.getThreading().getBackgroundScheduler())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(bitmap -> {
                hideProgressDialog();
                final StampAnnotation stamp = new StampAnnotation(pageIndex, stampRect(point, bitmap), null);
                stamp.setBitmap(bitmap);
                // The tool's defaults are applied before the stamp is added to the document.
                handler.applyAnnotationDefaults(stamp);
                addStampAnnotationToDocument(stamp);
                // The subclass hears of the image only after the stamp is added, so it may release
                // the image's source then.
                onStampCreatedFromImage(imageUri);
            }, throwable -> {
                hideProgressDialog();
                PdfLog.e(LOG_TAG, throwable, "Failed to read the picked image.");
            });
    }

    /** The box of the image, scaled to fit a third of the page (and no smaller than the smallest stamp), centred on the point. */
    @NonNull
    private RectF stampRect(@NonNull PointF point, @NonNull Bitmap bitmap) {
        final Size pageSize = document.getPageSize(pageIndex);
        // The factor fits the image into a third of the page in each direction but never enlarges
        // it. For example, a 600×300 page and a 1000×200 bitmap give min(1, 200/1000, 100/200) =
        // 0.2, so the stamp is 200×40 before the minimum is applied.
        final float scale = Math.min(1f, Math.min(pageSize.width / 3f / bitmap.getWidth(), pageSize.height / 3f / bitmap.getHeight()));
        // Each side is raised on its own to the smallest stamp size, so a very thin image does not
        // keep its aspect ratio.
        final float width = Math.max(MIN_STAMP_ANNOTATION_PDF_SIZE, bitmap.getWidth() * scale);
        final float height = Math.max(MIN_STAMP_ANNOTATION_PDF_SIZE, bitmap.getHeight() * scale);
        // In PDF coordinates y grows upward, so top is the larger value. A tap at (300, 400) with
        // a 200×40 stamp gives left 200, top 420, right 400, bottom 380.
        return new RectF(point.x - width / 2, point.y + height / 2, point.x + width / 2, point.y - height / 2);
    }

    @Override
    public void onImagePickerCancelled() {
        // Forgetting the tap makes a late result be dropped by onImagePicked.
        touchPoint = null;
    }

    @Override
    public void onImagePickerUnknownError() {
        touchPoint = null;
        PdfLog.w(LOG_TAG, "The image picker failed.");
    }
}
