/*
 * A tap opens the picker through IntentChooserPickerHolder on the view's fragment manager.
 * pickerListener decodes the picked image at a size bounded by the screen and stores it as the
 * bitmap. It then redraws and tells the canvas listener first and the outer picker listener
 * second. onDraw shows a hint until a bitmap exists, then draws the bitmap fitted and centred. The
 * bitmap becomes an image signature, and clearCanvas drops it.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import com.pspdfkit.R
import com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment.OnImagePickedListener
import com.pspdfkit.internal.document.image.IntentChooserPickerHolder
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.signatures.Signature

/**
 * A canvas that shows a signature picked from an image. A tap opens the image picker; the picked image is
 * shown fitted into the view.
 */
internal class ImageElectronicSignatureCanvasView(context: Context) : SignatureCanvasView(context) {

    private var bitmap: Bitmap? = null
    private var onImagePickedListener: OnImagePickedListener? = null
    private val hintPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        textAlign = Paint.Align.CENTER
        textSize = ViewUtils.spToPx(context, HINT_TEXT_SIZE_SP).toFloat()
    }
    private val matrix = Matrix()

    /**
     * Sits between the picker and the caller's listener, so the image is decoded and shown before
     * the caller is told; every other outcome passes straight through.
     */
    private val pickerListener = object : OnImagePickedListener {
        override fun onImagePicked(imageUri: Uri) {
            val image = decodeSampledBitmap(imageUri)
            // A failed decode is reported as an unknown error, and any earlier bitmap stays shown.
            if (image == null) {
                onImagePickedListener?.onImagePickerUnknownError()
                return
            }
            bitmap = image
            invalidate()
            canvasListener?.onDrawingUpdated()
            onImagePickedListener?.onImagePicked(imageUri)
        }

        override fun onImagePickerCancelled() {
            onImagePickedListener?.onImagePickerCancelled()
        }

        override fun onImagePickerUnknownError() {
            onImagePickedListener?.onImagePickerUnknownError()
        }

        override fun onCameraPermissionDeclined(doNotAskAgain: Boolean) {
            onImagePickedListener?.onCameraPermissionDeclined(doNotAskAgain)
        }
    }

    init {
        setOnClickListener {
            // Each tap creates a new holder and registers the listener on it before the chooser
            // starts.
            IntentChooserPickerHolder(ViewUtils.requireFragmentManager(this)).apply {
                setOnImagePickedListener(pickerListener)
                startIntentChooser()
            }
        }
    }

    /** Told about the outcome of the image picker; a picked image is shown before it is told. */
    fun setOnImagePickedListener(onImagePickedListener: OnImagePickedListener?) {
        this.onImagePickedListener = onImagePickedListener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val image = bitmap
        if (image == null) {
            // Align.CENTER centres the text horizontally; y is the baseline, so the text sits just
            // above the vertical centre.
            canvas.drawText(LocalizationUtils.getString(context, R.string.pspdf__electronic_signature_select_image), width / 2f, height / 2f, hintPaint)
            return
        }
        // CENTER keeps the aspect ratio. A 2000x1000 image in a 500x500 view is scaled by 0.25 to
        // 500x250 and shifted 125px down.
        matrix.setRectToRect(RectF(0f, 0f, image.width.toFloat(), image.height.toFloat()), RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
        canvas.drawBitmap(image, matrix, null)
    }

    private fun decodeSampledBitmap(imageUri: Uri): Bitmap? {
        val resolver = context.contentResolver
        // The first pass reads only the dimensions and decodes no pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(imageUri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        // The longer side of the screen, in pixels.
        val maxSize = resources.displayMetrics.let { maxOf(it.widthPixels, it.heightPixels) }
        var sampleSize = 1
        // Integer division, doubling until the longer side fits. A 4000px image on a 1920px screen
        // gives 4000, then 2000, then 1000, so the sample size is 4. If the bounds could not be
        // read they stay negative and the size stays 1.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > maxSize) sampleSize *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        // The stream is opened again because the first pass consumed it; a null stream gives a
        // null result.
        return resolver.openInputStream(imageUri)?.use { BitmapFactory.decodeStream(it, null, options) }
    }

    /**
     * The signature uses the decoded bitmap at its sampled size, not the scaled copy on screen.
     */
    override fun getCurrentlyDrawnSignature(signerIdentifier: String?): Signature? =
        bitmap?.let { Signature.createImageSignature(it, signerIdentifier) }

    /**
     * The listener is told after the bitmap is dropped, which hides the accept button in the
     * dialog.
     */
    override fun clearCanvas() {
        bitmap = null
        invalidate()
        canvasListener?.onSignatureCanvasCleared()
    }

    companion object {
        private const val HINT_TEXT_SIZE_SP = 18f
    }
}
