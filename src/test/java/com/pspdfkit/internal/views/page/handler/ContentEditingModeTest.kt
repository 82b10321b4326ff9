/*
 * Tests content editing on rendered pages under Robolectric's native graphics. Each test opens a
 * document, enters the mode through the DocumentView and changes text by tapping, through the
 * styling bar or through the handler. It then checks the blocks, the pixels drawn, or the PDF
 * written and read back with PDFBox. pageMode must run first, because tapAt, the styling bar and
 * the handler all need page 0's handler with its text blocks found. Saved output is read either
 * from a file passed to saveToDocument, or from the document's own file after
 * exitCurrentlyActiveMode and then saveIfModified, in that order.
 */
package com.pspdfkit.internal.views.page.handler

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.descendants
import com.pspdfkit.R
import com.pspdfkit.example.samplePdf
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException
import com.pspdfkit.internal.contentediting.models.Alignment
import com.pspdfkit.internal.contentediting.models.ClusterRange
import com.pspdfkit.internal.contentediting.models.ContentRef
import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.idleMainUntil
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.ui.documentView
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.drawUntil
import com.pspdfkit.ui.isRendered
import com.pspdfkit.ui.TestPdfActivity
import com.pspdfkit.ui.showPdfActivity
import com.pspdfkit.ui.shownDocument
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.showRendered
import com.pspdfkit.ui.snapshot
import com.pspdfkit.ui.tap
import com.pspdfkit.ui.viewPoint
import org.apache.pdfbox.Loader
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingColor
import org.apache.pdfbox.contentstream.operator.color.SetNonStrokingColorSpace
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.text.PDFTextStripper
import org.apache.pdfbox.text.TextPosition
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import java.io.File
import kotlin.math.roundToInt

/**
 * Content editing of the sample's first page: a heading "Chapter One" and the line "The quick brown fox…"
 * (12 pt at y 650 from x 72). The fragment refuses the mode under the stand-in licence; these tests start
 * it behind that gate, from the document view.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ContentEditingModeTest {

    /** Enters content editing behind the gate and waits until page 0 has found its text blocks. */
    private fun DocumentView.pageMode(): ContentEditingModeHandler {
        // The mode is entered on the view, which returns no handler, so the handler is reached
        // through page 0's special mode view below.
        enterContentEditingMode()
        // A page bound anew while the view settles enters the mode anew, so the page's current handler is asked.
        val mode = { getChildWithPageIndex(0)?.specialModeView?.currentMode as? ContentEditingModeHandler }
        // Frames are drawn until the handler has found blocks; a missing handler or an empty block
        // map both keep the loop going.
        drawUntil { mode()?.textBlocks?.isNotEmpty() == true }
        // The lambda is called again, not cached, so the handler returned is the one bound when
        // drawing stopped; the !! relies on the condition above having held for it.
        return mode()!!
    }

    /**
     * x and y are page 0 coordinates, such as 100, 653 for the body line at y 650; viewPoint turns
     * them into the view point that is tapped.
     */
    private fun DocumentView.tapAt(x: Float, y: Float) = viewPoint(0, x, y).let { tap(it.x, it.y) }

    /** Taps the item of the styling bar. */
    private fun Activity.pick(item: String) {
        // Items are matched by their visible label, so a renamed label makes first throw; idling
        // the main looper lets the work the click posted, such as filling the bottom sheet, run
        // before the next lookup.
        findViewById<ViewGroup>(R.id.pspdf__content_editing_styling_bar)!!.children.first { (it as TextView).text == item }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The views of the bottom sheet. */
    private fun Activity.sheet() = findViewById<ViewGroup>(R.id.pspdf__bottom_sheet_layout)!!.descendants

    /**
     * The sheet must hold exactly one Spinner, or single throws; the size string must equal one of
     * the spinner's items, such as "14", or first throws.
     */
    private fun Activity.pickSize(size: String) =
        sheet().filterIsInstance<Spinner>().single().let { sizes -> sizes.setSelection((0 until sizes.count).first { sizes.getItemAtPosition(it) == size }) }

    /** The lines of the first page of the document's saved file, each with the font, size and colour it starts in. */
    private fun savedLines(document: InternalPdfDocument): List<String> {
        // Reads the file the document was opened from, so it shows edits only after the document
        // has been saved there.
        val lines = mutableListOf<String>()
        Loader.loadPDF(File(document.documentSource.fileUri!!.path!!)).use { pdf ->
            val colors = mutableMapOf<TextPosition, Int>()
            // Registering the colour-space and fill-colour operators makes the graphics state
            // follow the page's fill colour while its text is stripped.
            object : PDFTextStripper() {
                init { addOperator(SetNonStrokingColorSpace(this)); addOperator(SetNonStrokingColor(this)) }
                // Each glyph's fill colour is recorded as the glyph is processed, keyed by its
                // TextPosition, because writeString runs later, when the graphics state may have
                // moved on.
                override fun processTextPosition(text: TextPosition) = super.processTextPosition(text).also { colors[text] = graphicsState.nonStrokingColor.toRGB() }
                override fun writeString(text: String, positions: List<TextPosition>) {
                    // Only a line's first glyph is read, so a line is reported in the style it
                    // starts with; toRGB gives 0xRRGGBB without alpha, which is why callers
                    // compare against values such as 0xFF0000.
                    lines += "$text ${positions[0].font.name} ${positions[0].fontSizeInPt} ${colors[positions[0]]}"
                }
            }.apply { endPage = 1 }.getText(pdf)
        }
        return lines
    }

    /** A page with two paragraphs of two lines in Helvetica 12 from x 72: a red one at y 700, a black one at y 600. */
    private fun paragraphsPdf() = File.createTempFile("paragraphs", ".pdf").apply { deleteOnExit() }.also { file ->
        PDDocument().use { pdf ->
            PDPageContentStream(pdf, PDPage().also(pdf::addPage)).use { content ->
                for ((y, lines) in listOf(700f to listOf("Boats rocked gently along the quay the whole", "morning while gulls circled the calm harbour."),
                    600f to listOf("Lanterns began to glow as the evening came", "and the fishermen hauled their nets ashore."))) {
                    // Each paragraph is its own text object, begun and ended within one loop pass.
                    content.beginText()
                    content.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 12f)
                    // The paragraph at y 700 is filled with (1, 0, 0), red; the one at y 600 with
                    // black.
                    content.setNonStrokingColor(if (y == 700f) 1f else 0f, 0f, 0f)
                    content.newLineAtOffset(72f, y)
                    content.showText(lines[0])
                    // The second line sits 14.4 pt below the first, 1.2 times the 12 pt size; the
                    // line-spacing test expects this gap to double to 28.8.
                    content.newLineAtOffset(0f, -14.4f)
                    content.showText(lines[1])
                    content.endText()
                }
            }
            // The file is saved only after use has closed the content stream, so the page's
            // drawing commands are complete.
            pdf.save(file)
        }
    }

    @Test
    fun theFragmentRefusesTheModeAndBehindItThePageFindsItsParagraphs() {
        // showRendered gives an activity with the sample document on screen.
        val activity = showRendered().get()
        // The fragment's public entry point throws InvalidPSPDFKitLicenseException, while pageMode
        // still reaches the handler through the document view.
        assertThrows(InvalidPSPDFKitLicenseException::class.java) { activity.pdfFragment.enterContentEditingMode() }
        val mode = activity.documentView.pageMode()
        // The texts are compared as a set, so the order of the block map doesn't matter.
        assertEquals(setOf("Chapter One", "The quick brown fox jumps over the lazy dog."), mode.textBlocks.values.map { it.text }.toSet())
    }

    @Test
    fun typingIntoATappedBlockChangesItAndSavingWritesItIntoThePdf() {
        val activity = showRendered().get()
        val documentView = activity.documentView
        val mode = documentView.pageMode()
        // A point 3 pt above the body line's baseline at y 650 falls inside that block, so its
        // editor opens holding the full sentence.
        documentView.tapAt(100f, 653f)
        val editText = mode.editText!!
        assertEquals("The quick brown fox jumps over the lazy dog.", editText.text.toString())
        // Typed text goes to the engine as an insertion; the block takes its answer and the edit is recorded.
        editText.text!!.insert(4, "very ")
        // The block is looked up by the editor's id, and both it and the editor must show the
        // inserted "very ".
        val block = mode.textBlocks.getValue(editText.textblockId)
        assertEquals("The very quick brown fox jumps over the lazy dog.", block.text)
        assertEquals("The very quick brown fox jumps over the lazy dog.", editText.text.toString())
        // One insertion alone must already give the fragment's undo manager something to undo.
        assertTrue(activity.pdfFragment.undoManager!!.canUndo())
        // A tap beside the blocks closes the editor, and the engine draws the changed block.
        documentView.tapAt(300f, 300f)
        assertNull(mode.editText)
        // The changed block's engine bitmap must exist before saving is checked.
        documentView.drawUntil { mode.renderedTextBlocks[block.id]?.result?.bitmap != null }

        val file = File.createTempFile("edited", ".pdf").apply { deleteOnExit() }
        // Only the listed block is passed, and the result must report isSuccess.
        assertTrue(mode.handler.saveToDocument(file.path, listOf(block)).isSuccess)
        // The page's text is written anew from the blocks, the changed one wrapped at its width as it was laid out.
        val text = Loader.loadPDF(file).use { PDFTextStripper().apply { endPage = 1 }.getText(it) }
        // Lines are trimmed and blank ones dropped, so only the text and where it wraps are
        // compared.
        assertEquals(listOf("Chapter One", "The very quick brown fox jumps over the lazy", "dog."), text.lines().map { it.trim() }.filter { it.isNotEmpty() })
        // Opened again and edited, the wrapped lines are one paragraph again, with one space where they wrap.
        val reopened = showRendered(uri = android.net.Uri.fromFile(file)).get().documentView.pageMode()
        assertTrue("The very quick brown fox jumps over the lazy dog." in reopened.textBlocks.values.map { it.text })
    }

    @Test
    fun theStylingBarSizesAndCentresTheSelectionAndLeavingTheModeWritesItIntoTheDocument() {
        val activity = showRendered().get()
        val documentView = activity.documentView
        val mode = documentView.pageMode()
        documentView.tapAt(100f, 653f)
        // With the whole text selected, the size picked next applies to the whole block.
        mode.editText!!.selectAll()
        activity.pick("Size")
        activity.pickSize("14")
        activity.pick("Alignment")
        // The sheet's clickable views are indexed by the Alignment constant's ordinal, so this
        // relies on the buttons being laid out in the enum's order.
        activity.sheet().filter { it.hasOnClickListeners() }.toList()[Alignment.CENTER.ordinal].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The done action: the edits go into the document, which its next save writes to its file.
        documentView.exitCurrentlyActiveMode()
        val document = activity.pdfFragment.internalDocument!!
        // saveIfModified must return true here, showing that leaving the mode changed the
        // document.
        assertTrue(document.saveIfModified())
        val lines = mutableListOf<Pair<Float, Float>>()
        Loader.loadPDF(File(document.documentSource.fileUri!!.path!!)).use { pdf ->
            object : PDFTextStripper() {
                override fun writeString(text: String, positions: List<TextPosition>) {
                    // Only lines containing "fox" or "dog" are kept, each as its first glyph's
                    // size and x, so the heading is ignored.
                    if ("fox" in text || "dog" in text) lines += positions.first().let { it.fontSizeInPt to it.xDirAdj }
                }
            }.apply { endPage = 1 }.getText(pdf)
        }
        // The text at 14 pt wraps within the block's width, each line centred in it.
        assertEquals(listOf(14f to 81.896f, 14f to 164.36998f), lines)
    }

    @Test
    fun theFontColourAndSizePickedInTheStylingBarAreShownAndSaved() {
        val activity = showRendered().get()
        val documentView = activity.documentView
        val mode = documentView.pageMode()
        documentView.tapAt(100f, 653f)
        val editText = mode.editText!!
        // A word made twice as large is shown so while the block is edited (as near as the pixels of its glyphs go).
        fun quickToThe() = editText.layout.run { (getPrimaryHorizontal(9) - getPrimaryHorizontal(4)) / getPrimaryHorizontal(3) }
        val before = quickToThe()
        // Selects "quick" alone, so the size 24 picked next applies to that word only.
        editText.setSelection(4, 9)
        activity.pick("Size")
        activity.pickSize("24")
        shadowOf(Looper.getMainLooper()).idle()
        // Going from 12 to 24 pt should double the ratio; a tolerance of 0.2 allows for rounding
        // in glyph pixels.
        assertEquals(2f, quickToThe() / before, 0.2f)
        // The whole block in the font (at the size of its start) and colour picked.
        editText.selectAll()
        activity.pick("Font")
        // Font items carry their Font as the view tag, and the Courier one is clicked.
        activity.sheet().first { (it.tag as? Font)?.name == "Courier" }.performClick()
        activity.pick("Text color")
        // Swatches carry their colour as an Int tag; black and white are skipped, so the first
        // other colour is used.
        val swatch = activity.sheet().first { it.tag is Int && it.tag != Color.BLACK && it.tag != Color.WHITE }
        swatch.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val block = editText.textBlock
        // Size 12 is the size of "The", where the block starts, not the 24 given to "quick".
        assertEquals(StyleInfo(StyleInfo.FontRef("Courier", 12f), swatch.tag as Int), block.activeStyleForStylingBar)
        // Edited no more, the block is drawn by the engine: in the colour picked.
        documentView.tapAt(300f, 300f)
        documentView.drawUntil { mode.renderedTextBlocks[block.id]?.result?.bitmap != null }
        val bitmap = mode.renderedTextBlocks.getValue(block.id).result!!.bitmap!!
        // Every fully opaque pixel of the block's bitmap must be the swatch colour; partly
        // transparent edge pixels are filtered out.
        val drawn = (0 until bitmap.width).flatMap { x -> (0 until bitmap.height).map { y -> bitmap.getPixel(x, y) } }.filter { Color.alpha(it) == 255 }
        assertEquals(setOf(swatch.tag), drawn.toSet())
        documentView.exitCurrentlyActiveMode()
        val document = activity.pdfFragment.internalDocument!!
        assertTrue(document.saveIfModified())
        // The saved line with "quick" must start in Courier 12 in the swatch colour, with alpha
        // masked off to match savedLines' 0xRRGGBB form.
        assertTrue(savedLines(document).single { "quick" in it }.endsWith(" Courier 12.0 ${(swatch.tag as Int) and 0xFFFFFF}"))
    }

    @Test
    fun aSizeGivenToOneWordIsSavedForThatWordAlone() {
        val mode = showRendered().get().documentView.pageMode()
        val block = mode.textBlocks.values.first { it.text.startsWith("The quick") }
        // The handler is used directly: clusters 4 to 9 of the body block, "quick", are selected
        // and given Helvetica at 18 pt.
        mode.handler.setSelection(block, null, ClusterRange(4, 9))
        mode.handler.applyFormat(block, StyleInfo(StyleInfo.FontRef("Helvetica", 18f)))
        val file = File.createTempFile("styled", ".pdf").apply { deleteOnExit() }
        assertTrue(mode.handler.saveToDocument(file.path, listOf(block)).isSuccess)
        val sizes = mutableMapOf<String, Float>()
        Loader.loadPDF(file).use { pdf ->
            object : PDFTextStripper() {
                // Sizes are keyed by character, so later glyphs overwrite earlier ones; T, q and z
                // each occur once on the page, so each read belongs to one word.
                override fun writeString(text: String, positions: List<TextPosition>) = positions.forEach { sizes[it.unicode] = it.fontSizeInPt }
            }.apply { endPage = 1 }.getText(pdf)
        }
        // "The", "quick" and "lazy".
        assertEquals(listOf(12f, 18f, 12f), listOf("T", "q", "z").map { sizes[it] })
    }

    @Test
    fun typingIsUndoneAndRedoneThroughTheFragmentsUndoManager() {
        val activity = showRendered().get()
        val mode = activity.documentView.pageMode()
        val block = mode.textBlocks.values.first { it.text == "Chapter One" }
        // startEditing opens the editor on the heading without a tap.
        mode.startEditing(block)
        mode.editText!!.text!!.append(" 2")
        val undoManager = activity.pdfFragment.undoManager!!
        // One undo takes back the whole appended " 2" in both the handler's block and the open
        // editor.
        undoManager.undo()
        assertEquals("Chapter One", mode.textBlocks.getValue(block.id).text)
        assertEquals("Chapter One", mode.editText!!.text.toString())
        undoManager.redo()
        assertEquals("Chapter One 2", mode.textBlocks.getValue(block.id).text)
    }

    @Test
    fun aNewBlockTakesThePlainTextWhenItsContentRefIsRefused() {
        val mode = showRendered().get().documentView.pageMode()
        val heading = mode.textBlocks.values.first { it.text == "Chapter One" }
        // The log is cleared so that only messages from the call below are searched.
        ShadowLog.reset()
        // The ref names a version of the heading that never was: the engine refuses it and the converter reports it.
        val block = mode.addTextBlock(ContentRef(heading.id, heading.updateInfo.version + 1), "Chapter")
        assertNotNull(ShadowLog.getLogsForTag("PSPDFKit.ContentEditing").firstOrNull { "is at version" in it.msg })
        assertEquals("Chapter", block.text)
        // The new block is opened in the editor at once.
        assertEquals(block.id, mode.editText!!.textblockId)
    }

    @Test
    fun theAddTextButtonShowsInTheModeAndOpensANewBlockOnTheFirstPageInView() {
        // The add-text buttons checked here are found in this activity's views, reached through
        // the fragment's view coordinator.
        val activity = showPdfActivity()
        val documentView = activity.pdfUiFragment.pdfFragment!!.internal.viewCoordinator.documentView!!
        documentView.drawUntil { documentView.isRendered() }
        val buttons = activity.findViewById<View>(R.id.pspdf__create_text_block_buttons)!!
        val mode = documentView.pageMode()
        // The buttons must be visible while the mode is on.
        assertEquals(View.VISIBLE, buttons.visibility)
        activity.findViewById<View>(R.id.pspdf__main_page_create_text_block_button)!!.performClick()
        // Three blocks: the page's two, plus the new empty one that the editor now holds.
        assertEquals(3, mode.textBlocks.size)
        assertEquals("", mode.editText!!.textBlock.text)
        documentView.exitCurrentlyActiveMode()
        // Leaving the mode hides the buttons as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, buttons.visibility)
    }

    @Test
    fun theAddTextButtonStillWorksAfterTheActivityIsRecreated() {
        // setup runs the activity to resumed; the document is awaited before and after recreate,
        // so the button is checked on the recreated activity's views.
        val controller = Robolectric.buildActivity(TestPdfActivity::class.java, Intent().setData(Uri.fromFile(samplePdf()))).setup()
        idleMainUntil { controller.get().shownDocument != null }
        val activity = controller.recreate().get()
        idleMainUntil { activity.shownDocument != null }
        val documentView = activity.pdfUiFragment.pdfFragment!!.internal.viewCoordinator.documentView!!
        documentView.drawUntil { documentView.isRendered() }
        val mode = documentView.pageMode()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pspdf__create_text_block_buttons)!!.visibility)
        activity.findViewById<View>(R.id.pspdf__main_page_create_text_block_button)!!.performClick()
        assertEquals(3, mode.textBlocks.size)
    }

    @Test
    fun typedSymbolsAreDroppedAndAnAnnotationToolEndsTheMode() {
        val documentView = showRendered().get().documentView
        val mode = documentView.pageMode()
        mode.startEditing(mode.textBlocks.values.first { it.text == "Chapter One" })
        // A symbol is typed ahead of " 2"; the block must keep only " 2".
        mode.editText!!.text!!.append("\u2605 2")
        assertEquals("Chapter One 2", mode.editText!!.textBlock.text)
        // Choosing an annotation tool replaces the mode: the view drops its content editing
        // handler and page 0 switches to ink.
        documentView.enterAnnotationCreationMode(AnnotationTool.INK)
        assertNull(documentView.contentEditingHandler)
        assertEquals(PageModeHandlerType.INK_ANNOTATIONS, documentView.getChildWithPageIndex(0)!!.specialModeView.currentMode.pageModeHandlerType)
    }

    @Test
    fun aRedParagraphIsShownRedWhileEditedAndSavedRed() {
        // Uses the two-paragraph page, whose paragraph at y 700 is red.
        val activity = showRendered(uri = Uri.fromFile(paragraphsPdf())).get()
        val documentView = activity.documentView
        val mode = documentView.pageMode()
        // 703 lies just above the red paragraph's first baseline at 700, so that paragraph is
        // opened.
        documentView.tapAt(100f, 703f)
        val editText = mode.editText!!
        editText.text!!.insert(0, "A")
        // Waits until the editor has laid out the inserted "A" before the frame is captured.
        documentView.drawUntil { !editText.isLayoutRequested }
        // The page under the changed block is covered; the editor over it shows the whole block, red.
        val frame = documentView.snapshot()
        // The editor's drawing rect is moved into the document view's coordinates, so it matches
        // the snapshot's pixels.
        val rect = Rect().also { editText.getDrawingRect(it); documentView.offsetDescendantRectToMyCoords(editText, it) }
        // A pixel counts as red when its red channel exceeds its green by more than 100; more than
        // 200 such pixels mean red glyphs inside the editor's area.
        val red = (rect.left until rect.right).sumOf { x -> (rect.top until rect.bottom).count { y -> frame.getPixel(x, y).let { Color.red(it) - Color.green(it) > 100 } } }
        assertTrue(red > 200)
        documentView.exitCurrentlyActiveMode()
        val document = activity.pdfFragment.internalDocument!!
        assertTrue(document.saveIfModified())
        // Three saved lines must start in red Helvetica 12, written in savedLines' 0xRRGGBB form.
        assertEquals(3, savedLines(document).count { it.endsWith(" Helvetica 12.0 ${0xFF0000}") })
    }

    @Test
    fun lineSpacingAndAlignmentAloneAreShownAtOnceAndSaved() {
        val activity = showRendered(uri = Uri.fromFile(paragraphsPdf())).get()
        val documentView = activity.documentView
        val mode = documentView.pageMode()
        // 603 lies just above the black paragraph's first baseline at 600.
        documentView.tapAt(100f, 603f)
        val editText = mode.editText!!
        activity.pick("Line spacing")
        // Item 3 of the line-spacing spinner is picked; the checks below expect it to double the
        // spacing.
        activity.sheet().filterIsInstance<Spinner>().single().setSelection(3)
        activity.pick("Alignment")
        // The END button is found by the same reliance on the enum's order as in the centring
        // test.
        activity.sheet().filter { it.hasOnClickListeners() }.toList()[Alignment.END.ordinal].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The editor's lines end at its right edge, their baselines twice 14.4 pt apart.
        editText.layout.run {
            // Both lines must end at the editor's width, where end alignment puts them.
            assertEquals(List(2) { editText.width }, (0 until lineCount).map { getLineRight(it).roundToInt() })
            // The baseline gap in view pixels is divided by textMetrics.scale to get points: 2 ×
            // 14.4 = 28.8, within 1.
            assertEquals(28.8f, (getLineBaseline(1) - getLineBaseline(0)) / editText.textMetrics.scale, 1f)
        }
        documentView.exitCurrentlyActiveMode()
        val document = activity.pdfFragment.internalDocument!!
        assertTrue(document.saveIfModified())
        val ends = mutableListOf<PointF>()
        Loader.loadPDF(File(document.documentSource.fileUri!!.path!!)).use { pdf ->
            object : PDFTextStripper() {
                override fun writeString(text: String, positions: List<TextPosition>) {
                    // Each kept line gives the right edge and y of its last non-blank glyph, for
                    // the paragraph's first and last lines.
                    if ("Lanterns" in text || "ashore" in text) ends += positions.last { it.unicode.isNotBlank() }.let { PointF(it.xDirAdj + it.widthDirAdj, it.yDirAdj) }
                }
            }.apply { endPage = 1 }.getText(pdf)
        }
        // Equal right edges show that end alignment was saved, and a y gap of 28.8 that the
        // doubled spacing was saved.
        assertEquals(ends[0].x, ends[1].x, 0.01f)
        assertEquals(28.8f, ends[1].y - ends[0].y, 0.01f)
    }
}
