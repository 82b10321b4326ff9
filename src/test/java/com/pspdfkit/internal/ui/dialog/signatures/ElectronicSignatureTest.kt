/*
 * Robolectric tests for the electronic signature UI: drawing on DrawElectronicSignatureLayout with
 * synthetic touch events, the accept button that appears once a line is long enough, the save chip
 * under SAVE_IF_SELECTED, the typed-signature font list, and the image-picking screen. The shared
 * listener records each created signature with its save flag, and its onSignatureUiDataCollected
 * asserts that the number of pressure points equals the total number of drawn points. Compose
 * parts are driven through the semantics helpers and views through performClick and onTouchEvent,
 * with the main looper idled after each step.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy
import com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment
import com.pspdfkit.internal.ui.TestActivity
import com.pspdfkit.internal.ui.clickables
import com.pspdfkit.internal.ui.click
import com.pspdfkit.internal.ui.compose
import com.pspdfkit.internal.ui.dialog.signatures.composables.FontList
import com.pspdfkit.internal.ui.dialog.signatures.composables.ImageElectronicSignatureScreen
import com.pspdfkit.internal.ui.idle
import com.pspdfkit.internal.ui.startActivity
import com.pspdfkit.internal.ui.texts
import com.pspdfkit.signatures.BiometricSignatureData
import com.pspdfkit.signatures.Signature
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.signatures.ElectronicSignatureColorOptions
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ElectronicSignatureTest {
    private val activity: TestActivity = startActivity()
    private val created = mutableListOf<Pair<Signature, Boolean>>()
    private val listener = object : ElectronicSignatureLayout.ElectronicSignatureLayoutListener {
        override fun onSignatureUiDataCollected(signature: Signature, signatureUiData: BiometricSignatureData) {
            // Each drawn point must yield one pressure point; a mismatch fails the test from
            // inside the callback.
            assertEquals(signature.lines.sumOf { it.size }, signatureUiData.pressurePoints!!.size)
        }
        override fun onSignatureCreated(signature: Signature, saveSignature: Boolean) { created += signature to saveSignature }
    }

    /**
     * The colours are resource ids; the first is the one the ink colour check expects.
     */
    private fun options(strategy: SignatureSavingStrategy) = ElectronicSignatureOptions(strategy,
        ElectronicSignatureColorOptions(R.color.pspdf__color_black, R.color.pspdf__color, R.color.pspdf__color_teal))

    /**
     * The listener is set before the layout is shown, and idling lets the layout attach and
     * compose.
     */
    private fun drawLayout(strategy: SignatureSavingStrategy) = DrawElectronicSignatureLayout(activity, options(strategy)).also {
        it.electronicSignatureLayoutListener = listener
        activity.setContentView(it)
        idle()
    }

    /** Draws one line of the given number of points. */
    private fun View.draw(points: Int) {
        // All events share one down time; event i is stamped i ms later.
        val time = SystemClock.uptimeMillis()
        // Point i lands at x = 10 + 5i, y = 20 + i, so point 3 is at (25, 23) and no two points
        // coincide; each event is recycled after dispatch.
        fun send(action: Int, i: Int) = MotionEvent.obtain(time, time + i, action, 10f + i * 5, 20f + i, 0).also { onTouchEvent(it); it.recycle() }
        send(MotionEvent.ACTION_DOWN, 0)
        // One down, points - 2 moves and one up make exactly points events; for 12 that is 1 + 10
        // + 1.
        for (i in 1 until points - 1) send(MotionEvent.ACTION_MOVE, i)
        send(MotionEvent.ACTION_UP, points - 1)
        idle()
    }

    /**
     * Depth-first search that returns this view or the first matching descendant, or null when
     * none matches.
     */
    private fun <T : View> View.find(type: Class<T>): T? = when {
        type.isInstance(this) -> type.cast(this)
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type) }
        else -> null
    }

    @Test
    fun drawsASignatureAndAcceptsItToBeSaved() {
        val layout = drawLayout(SignatureSavingStrategy.SAVE_IF_SELECTED)
        // The layout's first child is taken to be its compose part, which holds the accept button.
        val compose = layout.getChildAt(0) as ComposeView
        layout.getCanvasView().draw(12)
        // Selecting the chip is what makes the created signature come with save set to true.
        layout.find(SaveSignatureChip::class.java)!!.performClick()
        idle()
        // The accept button is the only clickable node.
        compose.clickables().single().click()
        val (signature, save) = created.single()
        assertEquals(listOf(12, true), listOf(signature.lines.single().size, save))
        assertEquals(activity.getColor(R.color.pspdf__color_black), signature.inkColor)
    }

    @Test
    fun acceptButtonNeedsALineOfTenPointsAndGoesWithTheDrawing() {
        val layout = drawLayout(SignatureSavingStrategy.NEVER_SAVE)
        val compose = layout.getChildAt(0) as ComposeView
        // Three lines of 9 points still show no button, so the length of a single line counts, not
        // the total number of points.
        repeat(3) { layout.getCanvasView().draw(9) }
        assertEquals(0, compose.clickables().size)
        layout.getCanvasView().draw(10)
        assertEquals(1, compose.clickables().size)
        // Resetting clears the drawing, and the accept button disappears with it.
        layout.reset()
        idle()
        assertEquals(0, compose.clickables().size)
        // Without the saving strategy that asks, no chip is shown.
        assertEquals(null, layout.find(SaveSignatureChip::class.java))
    }

    @Test
    fun typedSignatureIsPreviewedInEachFontAndAFontIsPicked() {
        val fonts = listOf(Font("Serif", Typeface.SERIF), Font("Mono", Typeface.MONOSPACE))
        var picked: Font? = null
        // Kept in state so that changing it recomposes the font list.
        val typed = mutableStateOf<String?>("Jane Doe")
        val view = activity.compose { FontList(fonts, { picked = it }, fontColor = 0xFF000000.toInt(), typedSignature = typed.value) }
        // Each font row previews the typed name.
        assertEquals(listOf("Jane Doe", "Jane Doe"), view.texts())
        // Clickable index 1 is the second font, Mono.
        view.clickables()[1].click()
        assertEquals("Mono", picked?.name)
        // A name of only spaces falls back to the placeholder Signature in every row.
        typed.value = "  "
        idle()
        assertEquals(listOf("Signature", "Signature"), view.texts())
    }

    @Test
    fun picksAnImageAsSignature() {
        val canvas = ImageElectronicSignatureCanvasView(activity)
        val fabVisible = mutableStateOf(false)
        val pickedUris = mutableListOf<Uri>()
        val canvasListener = object : SignatureCanvasView.Listener {
            override fun onDrawingStart() = Unit
            // The accept button is shown once the canvas reports a drawing update, which here
            // comes when the picked image arrives.
            override fun onDrawingUpdated() { fabVisible.value = true }
            override fun onSignatureCanvasCleared() = Unit
            override fun onSignatureRestored() = Unit
        }
        val pickerListener = object : IntentChooserImagePickerFragment.OnImagePickedListener {
            override fun onImagePicked(imageUri: Uri) { pickedUris += imageUri }
            override fun onImagePickerCancelled() = Unit
            override fun onImagePickerUnknownError() = Unit
            override fun onCameraPermissionDeclined(doNotAskAgain: Boolean) = Unit
        }
        var accepted: Signature? = null
        val view = activity.compose {
            ImageElectronicSignatureScreen(canvas, canvasListener, pickerListener, { accepted = canvas.getCurrentlyDrawnSignature("signer") },
                isAcceptFabVisible = fabVisible.value, isSaveChipVisible = false, isSaveChipSelected = false, onSignatureSaveStateChange = {},
                isDeviceInLandscape = false, hasSpaceForDialog = false)
        }
        // A 30 by 10 PNG written to the cache directory is what the picker returns.
        val image = File(activity.cacheDir, "signature.png")
        image.outputStream().use { Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Tapping the canvas starts the image chooser for a result.
        canvas.performClick()
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        // Answers the chooser intent with RESULT_OK and the file's URI.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        idle()
        assertEquals(listOf(Uri.fromFile(image)), pickedUris)
        // single finds the accept button only because onDrawingUpdated set fabVisible.
        view.clickables().single().click()
        // The accepted signature's bitmap keeps the picked image's 30 by 10 size.
        assertEquals(listOf(30, 10), accepted!!.bitmap!!.let { listOf(it.width, it.height) })
        assertEquals("signer", accepted!!.signerIdentifier)
    }
}
