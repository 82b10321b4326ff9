/*
 * Builds a Compose screen for drawing an electronic signature and hosts it in a RelativeLayout,
 * together with one canvas view whose callbacks drive the accept button. Every constructor calls
 * init. init records whether the device has room for the dialog, then sets the Compose content.
 * The canvas callbacks and the composable share Compose state fields, so a change from either side
 * recomposes the screen. Accepting reads the drawn signature and hands it to the layout listener,
 * together with its UI data and the save-chip choice.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.ComposeView
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.ui.dialog.signatures.composables.DrawElectronicSignatureScreen
import com.pspdfkit.internal.utilities.DeviceUtils
import com.pspdfkit.signatures.Signature
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions

internal class DrawElectronicSignatureLayout : com.pspdfkit.internal.ui.dialog.signatures.ElectronicSignatureLayout, SignatureCanvasView.Listener {

    /**
     * The same instance goes to the composable and is returned by getCanvasView, so drawing,
     * callbacks and accept all use one canvas.
     */
    private val drawElectronicSignatureCanvasView =
        DrawElectronicSignatureCanvasView(context)
    /**
     * Evaluated once in init and then passed unchanged to every recomposition.
     */
    private var hasSpaceForDialog = false
    /**
     * Starts hidden and is set only by the canvas callbacks below; being Compose state, each
     * change recomposes the screen.
     */
    private val isAcceptSignatureFabVisible = mutableStateOf(false)
    /**
     * Internal Compose state read by onAcceptSignatureClick to choose whether to save; the
     * composable updates it through onSignatureSaveStateChange.
     */
    internal val isSaveSignatureChipSelected = mutableStateOf(false)

    constructor(context: Context, signatureOptions: ElectronicSignatureOptions) : super(context) {
        init(context, signatureOptions)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        signatureOptions: ElectronicSignatureOptions
    ) : super(context, attrs) {
        init(context, signatureOptions)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int,
        signatureOptions: ElectronicSignatureOptions
    ) : super(context, attrs, defStyle) {
        init(context, signatureOptions)
    }

    private fun init(context: Context, signatureOptions: ElectronicSignatureOptions) {
        id = R.id.pspdf__electronic_signatures_draw_signature
        hasSpaceForDialog = DeviceUtils.hasSpaceForDialog(
            context.resources,
            R.dimen.pspdf__electronic_signature_dialog_width,
            R.dimen.pspdf__electronic_signature_dialog_height
        )

        val composeView: ComposeView = createComposeView(context)
        composeView.setContent {
            // The chip is shown only under the SAVE_IF_SELECTED strategy; any other strategy keeps
            // it hidden.
            val isSignatureSelectedState =
                rememberSaveable { mutableStateOf(signatureOptions.signatureSavingStrategy == SignatureSavingStrategy.SAVE_IF_SELECTED) }

            val isSaveSignatureChipSelectedState =
                rememberSaveable { isSaveSignatureChipSelected }

            // Reading the values inside setContent subscribes this content to them, so changing
            // them recomposes the screen.
            val isSaveSignatureChipSelected = isSaveSignatureChipSelectedState.value
            val isSaveSignatureChipVisible = isSignatureSelectedState.value
            val isAcceptSignatureFabVisible = isAcceptSignatureFabVisible.value
            val isLandscape =
                (composeView.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)

            DrawElectronicSignatureScreen(
                drawElectronicSignatureCanvasView = drawElectronicSignatureCanvasView,
                isSaveChipSelected = isSaveSignatureChipSelected,
                isSaveChipVisible = isSaveSignatureChipVisible,
                isAcceptSignatureFabVisible = isAcceptSignatureFabVisible,
                isDeviceInLandscape = isLandscape,
                hasSpaceForDialog = hasSpaceForDialog,
                canvasListener = this@DrawElectronicSignatureLayout,
                signatureOptions = signatureOptions,
                onSignatureSaveStateChange = { this@DrawElectronicSignatureLayout.isSaveSignatureChipSelected.value = it },
                onAcceptSignatureClick = { onAcceptSignatureClick() }
            )
        }
        // The Compose view fills the whole layout in both directions.
        addView(composeView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
    }

    /**
     * Starting a stroke changes nothing; the accept button reacts only to updates, restores and
     * clears.
     */
    override fun onDrawingStart() = Unit

    internal fun onAcceptSignatureClick() {
        val signature: Signature? = drawElectronicSignatureCanvasView.getCurrentlyDrawnSignature(null)
        val listener = electronicSignatureLayoutListener
        // Nothing is reported without a listener or a signature; the UI data goes out before
        // onSignatureCreated, so the listener already has it when it handles creation.
        if (listener != null && signature != null) {
            listener.onSignatureUiDataCollected(signature, drawElectronicSignatureCanvasView.createCurrentlyDrawnSignatureUiData())
            listener.onSignatureCreated(signature, isSaveSignatureChipSelected.value)
        }
    }

    override fun getCanvasView(): SignatureCanvasView = drawElectronicSignatureCanvasView

    override fun onDrawingUpdated() {
        // Updates can only show the button; clearing the canvas is the only thing that hides it
        // again.
        if (shouldShowAcceptButton()) {
            isAcceptSignatureFabVisible.value = true
        }
    }

    override fun onSignatureCanvasCleared() {
        isAcceptSignatureFabVisible.value = false
    }

    override fun onSignatureRestored() {
        if (shouldShowAcceptButton()) {
            isAcceptSignatureFabVisible.value = true
        }
    }

    /**
     * Shows the accept button when the signature consists of at least one valid line with 10 or
     * more points.
     *
     * @return true if the accept button should be shown.
     */
    private fun shouldShowAcceptButton(): Boolean {
        // With no lines there is nothing to accept, so the button stays hidden.
        val lines = drawElectronicSignatureCanvasView.currentLines ?: return false
        // Points are counted per line, not summed: lines of 4 and 12 points give true, while two
        // lines of 9 points give false.
        return lines.any { it.pointCount >= MINIMUM_VALID_LINE_POINTS }
    }

    override fun reset() {
        // Only the drawing is cleared here; the save-chip state keeps its value.
        drawElectronicSignatureCanvasView.clearCanvas()
    }

    companion object {
        // Minimum number of points required for one
        // line to be valid and recognizable.
        private const val MINIMUM_VALID_LINE_POINTS = 10
    }
}
