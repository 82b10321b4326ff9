/*
 * Builds the signature dialog as Compose content inside an AppCompatDialog. SignatureDialogContent
 * switches between the saved-signature list and SignatureCreation, whose tabs host a drawing
 * layout, an image canvas or a typed name. Every made signature passes through onCreated, which
 * uses the saving strategy to decide whether to store it before handing it on. A picked saved
 * signature skips onCreated and goes straight out with its stored biometric data. The chosen
 * signer lives as Compose state and is read through a lambda only when a signature is accepted,
 * and typed names are rendered to a bitmap and become image signatures.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureCreationMode
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy
import com.pspdfkit.internal.db.signatures.SignatureStorage
import com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment.OnImagePickedListener
import com.pspdfkit.internal.ui.dialog.signatures.composables.ElectronicSignaturesTabs
import com.pspdfkit.internal.ui.dialog.signatures.composables.FontList
import com.pspdfkit.internal.ui.dialog.signatures.composables.ImageElectronicSignatureScreen
import com.pspdfkit.internal.ui.dialog.signatures.composables.SaveSignature
import com.pspdfkit.internal.ui.dialog.signatures.composables.SignatureList
import com.pspdfkit.internal.ui.dialog.signatures.composables.SignaturesFab
import com.pspdfkit.internal.ui.dialog.signatures.composables.util.SignatureEvent
import com.pspdfkit.signatures.BiometricSignatureData
import com.pspdfkit.signatures.Signature
import com.pspdfkit.signatures.SignatureManager
import com.pspdfkit.signatures.signers.Signer
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.signatures.ElectronicSignatureColorOptions
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions

/**
 * Shows the electronic signature dialog: the saved signatures (when the options' saving strategy keeps them) with
 * a button that adds one, else the tabs that make one (drawn, picked from an image or typed); above them the signers
 * that the app registered, of whom the picked one goes with a made signature. A made or picked signature goes to
 * [onSignatureCreated] with the biometric data of its drawing; a made one is saved first when the strategy and the
 * user's choice say so. The dialog is a component dialog, which gives its view tree the owners that Compose needs.
 */
internal fun showSignatureDialog(
    context: Context,
    options: ElectronicSignatureOptions = ElectronicSignatureOptions(
        SignatureSavingStrategy.SAVE_IF_SELECTED,
        ElectronicSignatureColorOptions(R.color.pspdf__color_black, R.color.pspdf__color, R.color.pspdf__color_teal),
    ),
    onSignatureCreated: (Signature, BiometricSignatureData?) -> Unit,
): Dialog {
    // One storage instance serves the whole dialog, both for reading the list and for adding and
    // removing signatures.
    val dialog = AppCompatDialog(context)
    val storage = SignatureStorage(context)
    dialog.setContentView(
        ComposeView(context).apply {
            setContent {
                // The dialog is dismissed before onSignatureCreated runs.
                SignatureDialogContent(options, storage) { signature, biometricData ->
                    dialog.dismiss()
                    onSignatureCreated(signature, biometricData)
                }
            }
        },
    )
    dialog.show()
    // Stretches the shown dialog's window to fill the screen in both directions.
    dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    return dialog
}

@Composable
private fun SignatureDialogContent(
    options: ElectronicSignatureOptions,
    storage: SignatureStorage,
    onSignature: (Signature, BiometricSignatureData?) -> Unit,
) {
    val strategy = options.signatureSavingStrategy
    // With NEVER_SAVE the storage is not read, so the map starts empty. Its keys are the
    // signatures and its values their biometric data, which a pick looks up.
    var saved by remember { mutableStateOf(if (strategy == SignatureSavingStrategy.NEVER_SAVE) emptyMap() else storage.getSignatures()) }
    // remember computes this once, so the screen opens on creation only when nothing is saved;
    // later changes to saved do not switch the mode.
    var adding by remember { mutableStateOf(saved.isEmpty()) }
    var checked by remember { mutableStateOf(emptyList<Signature>()) }
    // A one-shot flag: it is set after a deletion so the list drops its checks, and the list's
    // OnCheckedItemsCleared event resets it to false.
    var clearChecked by remember { mutableStateOf(false) }
    // null until a signer is picked, and again after the pick is cleared.
    var signerIdentifier by remember { mutableStateOf<String?>(null) }
    val signers = remember { SignatureManager.getSigners() }
    val onCreated = { signature: Signature, biometricData: BiometricSignatureData?, saveChosen: Boolean ->
        if (strategy == SignatureSavingStrategy.ALWAYS_SAVE || strategy == SignatureSavingStrategy.SAVE_IF_SELECTED && saveChosen) {
            storage.addSignature(signature, biometricData)
        }
        onSignature(signature, biometricData)
    }
    Column(Modifier.fillMaxSize().background(colorResource(R.color.pspdf__color_white))) {
        if (signers.isNotEmpty()) {
            // The factory runs once; the classic view writes each pick into signerIdentifier.
            AndroidView(factory = { signerList(it, signers) { identifier -> signerIdentifier = identifier } }, modifier = Modifier.fillMaxWidth())
        }
        if (!adding) {
            Box(Modifier.weight(1f)) {
                // A picked saved signature goes out unchanged, without passing through onCreated
                // or the current signer.
                SignatureList(saved.keys.toList(), { event ->
                    when (event) {
                        is SignatureEvent.OnSignaturePicked -> onSignature(event.signature, saved[event.signature])
                        is SignatureEvent.OnCheckedItemsChanged -> checked = event.signatures.toList()
                        SignatureEvent.OnCheckedItemsCleared -> clearChecked = false
                    }
                }, clearChecked, Modifier.fillMaxSize())
                // Adds a signature, or deletes the checked ones.
                SignaturesFab(
                    Modifier.align(Alignment.BottomEnd).padding(dimensionResource(R.dimen.pspdf__signatures_fab_margin)),
                    icon = if (checked.isEmpty()) R.drawable.pspdf__ic_stylus else R.drawable.pspdf__ic_delete,
                    tint = colorResource(R.color.pspdf__color_white),
                    backgroundColor = colorResource(R.color.pspdf__color_teal),
                    elevation = dimensionResource(R.dimen.pspdf__signatures_fab_elevation),
                ) {
                    // With nothing checked the button opens creation; otherwise it deletes the
                    // checked signatures.
                    if (checked.isEmpty()) {
                        adding = true
                    } else {
                        storage.removeSignatures(checked)
                        // Storage is read again so the list shows what remains after the removal.
                        saved = storage.getSignatures()
                        checked = emptyList()
                        clearChecked = true
                    }
                }
            }
        } else {
            // Passing the signer as a lambda means the value at accept time is used, not the one
            // when this screen was composed.
            SignatureCreation(options, saved.isNotEmpty(), { adding = false }, { signerIdentifier }, onCreated)
        }
    }
}

/** The tabs that make a signature; [onBack] goes back to the saved signatures, when there are some. */
@Composable
private fun SignatureCreation(
    options: ElectronicSignatureOptions,
    hasSaved: Boolean,
    onBack: () -> Unit,
    signerIdentifier: () -> String?,
    onCreated: (Signature, BiometricSignatureData?, Boolean) -> Unit,
) {
    val strategy = options.signatureSavingStrategy
    val black = colorResource(R.color.pspdf__color_black)
    // Every time creation is entered it starts on the drawing tab.
    var mode by remember { mutableStateOf(SignatureCreationMode.DRAW) }
    Column(Modifier.fillMaxSize()) {
        // The back button is shown only when there are saved signatures to go back to.
        ElectronicSignaturesTabs(
            SignatureCreationMode.entries, colorResource(R.color.pspdf__color_white), black, colorResource(R.color.pspdf__color_gray),
            { mode = it }, shouldShowLandscapeBackButton = hasSaved, iconTint = black, iconModifier = Modifier, onBackClick = onBack,
        )
        Box(Modifier.weight(1f)) {
            when (mode) {
                SignatureCreationMode.DRAW -> AndroidView(
                    factory = { context ->
                        DrawElectronicSignatureLayout(context, options).apply {
                            electronicSignatureLayoutListener = object : ElectronicSignatureLayout.ElectronicSignatureLayoutListener {
                                // Holds the data from onSignatureUiDataCollected, which the
                                // listener contract delivers before onSignatureCreated; it stays
                                // null if that call never comes.
                                private var biometricData: BiometricSignatureData? = null

                                override fun onSignatureUiDataCollected(signature: Signature, signatureUiData: BiometricSignatureData) {
                                    biometricData = signatureUiData
                                }

                                // The layout's signature is rebuilt with the same ink colour,
                                // width and lines, but with the signer picked at this moment.
                                override fun onSignatureCreated(signature: Signature, saveSignature: Boolean) = onCreated(
                                    Signature.createInkSignature(signature.inkColor, signature.lineWidth, signature.lines, signerIdentifier()),
                                    biometricData,
                                    saveSignature,
                                )
                            }
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                )
                // Image and typed signatures carry no biometric data.
                SignatureCreationMode.IMAGE -> ImageSignature(strategy, signerIdentifier) { signature, save -> onCreated(signature, null, save) }
                // Typed names are drawn in the first colour option.
                SignatureCreationMode.TYPE -> TypedSignature(strategy, options.signatureColorOptions.option1(LocalContext.current), signerIdentifier) { signature, save ->
                    onCreated(signature, null, save)
                }
            }
        }
    }
}

/**
 * The view keeps its own highlight in step with each pick and clear, and reports the identifier,
 * or null, to the dialog state.
 */
private fun signerList(context: Context, signers: Map<String, Signer>, onSignerPicked: (String?) -> Unit) = SignerListView(context).apply {
    setSigners(signers)
    setOnSignerClickedListener(object : SignerListView.OnSignerClickedListener {
        override fun onSignerClicked(signerId: String, signer: Signer) {
            setSelectedSignerIdentifier(signerId)
            onSignerPicked(signerId)
        }

        override fun onSignerCleared() {
            setSelectedSignerIdentifier(null)
            onSignerPicked(null)
        }
    })
}

@Composable
private fun ImageSignature(strategy: SignatureSavingStrategy, signerIdentifier: () -> String?, onCreated: (Signature, Boolean) -> Unit) {
    val context = LocalContext.current
    // Remembered so the picked image outlives recomposition.
    val canvas = remember { ImageElectronicSignatureCanvasView(context) }
    var hasImage by remember { mutableStateOf(false) }
    var saveChosen by remember { mutableStateOf(false) }
    val canvasListener = remember {
        object : SignatureCanvasView.Listener {
            override fun onDrawingStart() = Unit
            /**
             * The canvas calls this once an image is shown, which makes the accept button visible.
             */
            override fun onDrawingUpdated() { hasImage = true }
            override fun onSignatureCanvasCleared() { hasImage = false }
            override fun onSignatureRestored() = Unit
        }
    }
    val pickerListener = remember {
        // Does nothing; the canvas decodes and shows the picked image itself.
        object : OnImagePickedListener {
            override fun onImagePicked(imageUri: Uri) = Unit
            override fun onImagePickerCancelled() = Unit
            override fun onImagePickerUnknownError() = Unit
            override fun onCameraPermissionDeclined(doNotAskAgain: Boolean) = Unit
        }
    }
    // Accepting with no image gives a null signature, so nothing happens.
    ImageElectronicSignatureScreen(
        canvas, canvasListener, pickerListener, { canvas.getCurrentlyDrawnSignature(signerIdentifier())?.let { onCreated(it, saveChosen) } },
        isAcceptFabVisible = hasImage, isSaveChipVisible = strategy == SignatureSavingStrategy.SAVE_IF_SELECTED, isSaveChipSelected = saveChosen,
        onSignatureSaveStateChange = { saveChosen = it }, isDeviceInLandscape = false, hasSpaceForDialog = false, modifier = Modifier.fillMaxSize(),
    )
}

/**
 * The first font is the one preselected.
 */
private val typedSignatureFonts = listOf(
    Font("Cursive", Typeface.create("cursive", Typeface.NORMAL)),
    Font("Serif", Typeface.SERIF),
    Font("Sans serif", Typeface.SANS_SERIF),
)

/** A typed name, previewed in each font; the accepted one becomes an image signature in the picked font. */
@Composable
private fun TypedSignature(strategy: SignatureSavingStrategy, inkColor: Int, signerIdentifier: () -> String?, onCreated: (Signature, Boolean) -> Unit) {
    var name by remember { mutableStateOf("") }
    var font by remember { mutableStateOf(typedSignatureFonts.first()) }
    var saveChosen by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize()) {
        TextField(name, { name = it }, Modifier.fillMaxWidth())
        FontList(typedSignatureFonts, { font = it }, Modifier.weight(1f), fontColor = inkColor, typedSignature = name)
        Box(Modifier.fillMaxWidth()) {
            SaveSignature(strategy == SignatureSavingStrategy.SAVE_IF_SELECTED, saveChosen, { saveChosen = it }, Modifier.align(Alignment.CenterStart))
            // The accept button shows only once the name has non-blank text, and the name is
            // trimmed before it is rendered.
            if (name.isNotBlank()) {
                SignaturesFab(
                    Modifier.align(Alignment.CenterEnd).padding(dimensionResource(R.dimen.pspdf__signatures_fab_margin)),
                    icon = R.drawable.pspdf__ic_done,
                    tint = colorResource(R.color.pspdf__color_black),
                    backgroundColor = colorResource(R.color.pspdf__color_teal),
                    elevation = dimensionResource(R.dimen.pspdf__signatures_fab_elevation),
                ) { onCreated(Signature.createImageSignature(renderText(name.trim(), font, inkColor), signerIdentifier()), saveChosen) }
            }
        }
    }
}

/**
 * The bitmap is as wide as the measured text and as tall as ascent to descent. The baseline sits
 * at -ascent, so the glyph tops start at y 0; for example, ascent -90 and descent 24 give a height
 * of 114 with the baseline at 90. coerceAtLeast(1) keeps both sizes positive, as createBitmap
 * requires.
 */
private fun renderText(text: String, font: Font, inkColor: Int): Bitmap {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = font.defaultTypeface
        textSize = TYPED_SIGNATURE_TEXT_SIZE
        color = inkColor
    }
    val metrics = paint.fontMetrics
    val bitmap = Bitmap.createBitmap(paint.measureText(text).toInt().coerceAtLeast(1), (metrics.descent - metrics.ascent).toInt().coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    Canvas(bitmap).drawText(text, 0f, -metrics.ascent, paint)
    return bitmap
}

/**
 * Paint.textSize is in pixels, so this size does not scale with density.
 */
private const val TYPED_SIGNATURE_TEXT_SIZE = 96f
