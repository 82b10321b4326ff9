/*
 * Runs the content-editing commands against a native editor opened on the sample PDF, and checks
 * how each one changes a block of the first page. Each test gets that page's blocks from
 * textBlocks, which runs DetectParagraphs and reads the result in full. It then runs commands on
 * those blocks through run and checks that the result updated the same TextBlock in place: its
 * text, state, updateInfo and page rect. JUnit builds a new instance for every test, so each test
 * starts with its own document, editor and unedited blocks. The last tests cover failed results,
 * colours in JSON, configuration defaults and parcelling.
 */
package com.pspdfkit.internal.contentediting

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Parcel
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.example.samplePdf
import com.pspdfkit.exceptions.PSPDFKitException
import com.pspdfkit.internal.contentediting.command.ApplyFormat
import com.pspdfkit.internal.contentediting.command.DetectParagraphs
import com.pspdfkit.internal.contentediting.command.GetTextBlocks
import com.pspdfkit.internal.contentediting.command.InsertContentRef
import com.pspdfkit.internal.contentediting.command.RenderTextBlock
import com.pspdfkit.internal.contentediting.command.SetSelection
import com.pspdfkit.internal.contentediting.command.SetTextBlockAlignment
import com.pspdfkit.internal.contentediting.command.SetTextBlockLineSpacingFactor
import com.pspdfkit.internal.contentediting.command.SetTextBlockWidth
import com.pspdfkit.internal.contentediting.configuration.ContentEditingConfigurationKey
import com.pspdfkit.internal.contentediting.configuration.ContentEditingConfigurationMap
import com.pspdfkit.internal.contentediting.models.Alignment
import com.pspdfkit.internal.contentediting.models.ClusterRange
import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.internal.jni.NativeContentEditor
import com.pspdfkit.internal.model.InternalPdfDocument
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class ContentEditingTest {
    /**
     * Property initialisers run in order: editor and pageSize both read document, so it must be
     * declared first.
     */
    private val document = PdfDocumentLoader.openDocument(RuntimeEnvironment.getApplication(), Uri.fromFile(samplePdf())) as InternalPdfDocument
    private val editor = NativeContentEditor.create(document.nativeDocument)
    /**
     * Size of page 0, the only page edited here. The y-up rects below are checked against its
     * height.
     */
    private val pageSize = document.getPageSize(0)

    /**
     * Runs the command on the shared editor and converts the native result with the command's own
     * converter. A failed native result makes the conversion throw, as
     * failedCommandsThrowAndLeaveTheBlockAsItWas shows.
     */
    private fun <T> ContentEditingCommand<*, T>.run(): T = convertNativeResult(execute(editor))

    /** The heading and the body line of the first page, read in full as the page reads them. */
    private fun textBlocks(): List<TextBlock> =
        GetTextBlocks.getFullResultConverter(pageSize).convertJSONResult(DetectParagraphs(0, pageSize).execute(editor))

    /**
     * Page rects are y-up, with top above bottom, so the height is top minus bottom and is
     * positive.
     */
    private val TextBlock.height get() = pageRect.pageRect.let { it.top - it.bottom }

    @Test
    fun detectsTheParagraphsOfAPageThroughTheJsonConverter() {
        val command = DetectParagraphs(0, pageSize)
        // The input JSON holds only the page index; the page size passed to the command is not
        // part of it.
        assertEquals("""{"pageIndex":0}""", command.inputParametersJSON)
        val nativeResult = command.execute(editor)
        val essentials = command.convertNativeResult(nativeResult)
        // The wrapped value is ignored here: only the native result has to report success.
        assertTrue(ContentEditingResult(essentials, nativeResult).isSuccess)

        // The same answer read in full: the text blocks with their rects on the page.
        val blocks = GetTextBlocks.getFullResultConverter(pageSize).convertJSONResult(nativeResult)
        // Both conversions read one native result, so they must list the same blocks in the same
        // order.
        assertEquals(essentials.map { it.id }, blocks.map { it.id })
        assertEquals(listOf("Chapter One", "The quick brown fox jumps over the lazy dog."), blocks.map { it.text })
        // The heading's baseline lies 141.9 pt below the top of the page, inside its rect.
        val rect = blocks[0].pageRect.pageRect
        // Page y grows upward, so a baseline 141.89 pt below the top lies at height minus 141.89.
        // On a 792 pt page, for example, that is 650.11.
        val baseline = pageSize.height - 141.89f
        assertEquals(72f, rect.left, 0.01f)
        assertTrue(rect.top > baseline && rect.bottom < baseline)
    }

    @Test
    fun insertsContentOfAnotherBlockAndSelectionTakesOnlyTheStyle() {
        // Destructuring takes the first two blocks, heading then body. Fewer than two blocks would
        // throw.
        val (heading, body) = textBlocks()
        // Inserts heading clusters 0 until 8, that is "Chapter ", at cluster 0 of body. The
        // heading's current version must be passed; a stale one fails, as tested below.
        val info = InsertContentRef(body, pageSize, 0, heading.id, heading.updateInfo.version, ClusterRange(0, 8)).run()
        // The command stores its UpdateInfo on body itself, so the returned object and
        // body.updateInfo are one and the same.
        assertSame(info, body.updateInfo)
        assertEquals("Chapter The quick brown fox jumps over the lazy dog.", body.text)
        // The cursor ends right after the inserted text: 8 clusters inserted at 0 put it at
        // cluster 8.
        assertEquals(8, info.cursor.cluster)
        assertEquals(72f, body.pageRect.pageRect.left, 0.01f)
        // Text typed at the cursor takes the heading's style, which came with the content.
        assertEquals(StyleInfo.FontRef("Helvetica", 24f), body.activeStyleForStylingBar.fontRef)

        // Clusters 10 to 12 lie past the 8 inserted clusters, in body's own text. The styling bar
        // therefore reports its 12 pt font, not the heading's 24 pt.
        val selection = SetSelection(body, null, ClusterRange(10, 12)).run()
        assertEquals(ClusterRange(10, 12), selection.selection)
        // Changing the selection doesn't replace updateInfo; the insert's object is still in
        // place.
        assertSame(info, body.updateInfo)
        assertEquals(StyleInfo.FontRef("Helvetica", 12f), body.activeStyleForStylingBar.fontRef)
        // A cluster with a null range collapses the selection to a caret at cluster 2.
        val cursor = SetSelection(body, 2, null).run()
        assertEquals(2, cursor.cursor.cluster)
        assertNull(cursor.selection)
    }

    @Test
    fun alignmentMovesTheAnchorSoTheBlockStaysInPlace() {
        // The anchor marks the left edge for start alignment, the middle for CENTER and the right
        // edge for END. The left edge stays put each time. For example, left 72 and width 300 give
        // anchors 222 and 372.
        val body = textBlocks()[1]
        val left = body.pageRect.pageRect.left
        val width = body.pageRect.pageRect.width()
        SetTextBlockAlignment(body, pageSize, Alignment.CENTER).run()
        assertEquals(Alignment.CENTER, body.state.alignment)
        assertEquals(left + width / 2, body.state.anchor.x, 0.01f)
        assertEquals(left, body.pageRect.pageRect.left, 0.01f)
        SetTextBlockAlignment(body, pageSize, Alignment.END).run()
        assertEquals(left + width, body.state.anchor.x, 0.01f)
        assertEquals(left, body.pageRect.pageRect.left, 0.01f)
        SetTextBlockAlignment(body, pageSize, Alignment.JUSTIFIED).run()
        // JUSTIFIED anchors at the left edge again, as start alignment does.
        assertEquals(left, body.state.anchor.x, 0.01f)
    }

    @Test
    fun widthIsNeverBelowTheWidestCharacterAndWiderBlocksKeepTheirAnchor() {
        val body = textBlocks()[1]
        // A 1 pt width is raised to the widest character's width, which the result reports, so the
        // text wraps into many lines.
        val narrow = SetTextBlockWidth(body, pageSize, 1f).run()
        assertEquals(narrow.maxCharWidth, body.state.maxWidth!!, 0f)
        assertTrue(body.lineCount > 5)

        // A centred block wider than its text is centred on its anchor.
        SetTextBlockAlignment(body, pageSize, Alignment.CENTER).run()
        // A centred block's anchor is its middle, so a 400 pt block starts 200 pt left of it. An
        // anchor at 222 gives a left edge of 22.
        SetTextBlockWidth(body, pageSize, 400f).run()
        assertEquals(1, body.lineCount)
        assertEquals(body.state.anchor.x - 200f, body.pageRect.pageRect.left, 0.01f)
        assertEquals(400f, body.pageRect.pageRect.width(), 0.01f)
    }

    @Test
    fun lineSpacingFactorSpreadsTheLines() {
        val body = textBlocks()[1]
        // A 100 pt width gives several lines, so doubling the spacing has gaps to widen.
        SetTextBlockWidth(body, pageSize, 100f).run()
        val height = body.height
        SetTextBlockLineSpacingFactor(body, pageSize, 2f).run()
        assertEquals(2f, body.state.lineSpacingFactor)
        assertTrue(body.height > height + 10f)
        // A null factor clears the setting, and the height returns to its earlier value within
        // 0.01 pt.
        SetTextBlockLineSpacingFactor(body, pageSize, null).run()
        assertNull(body.state.lineSpacingFactor)
        assertEquals(height, body.height, 0.01f)
    }

    @Test
    fun aBlockInTimesIsDrawnWithinItsRect() {
        val body = textBlocks()[1]
        // The selection runs from 0 to textLength, so ApplyFormat sets every cluster to Times.
        SetSelection(body, null, ClusterRange(0, body.textLength)).run()
        ApplyFormat(body, pageSize, StyleInfo(StyleInfo.FontRef("Times", 12f))).run()
        // Drawn at twice the size into a bitmap twice as wide as the block: its ink ends where its text was laid out to.
        val rect = body.pageRect.pageRect
        // The bitmap is four times the rect width, twice what a 2x drawing needs, so ink past the
        // laid-out edge would not be clipped.
        val bitmap = Bitmap.createBitmap((rect.width() * 4).roundToInt(), (body.height * 2).roundToInt(), Bitmap.Config.ARGB_8888)
        // Row-major 3x3 matrix: x is doubled and page y maps to 2 * (pageSize.height - y), which
        // puts the page top at row 0.
        val matrix = floatArrayOf(2f, 0f, 0f, 0f, -2f, pageSize.height * 2, 0f, 0f, 1f)
        // The last two arguments are the block's top-left corner after that matrix: (2 * left, 2 *
        // (height - top)).
        editor.renderTextBlock(RenderTextBlock(body.id, matrix, pageSize.height, rect.left * 2, (pageSize.height - rect.top) * 2).inputParametersJSON, bitmap)
        // Keeps every column with at least one pixel of non-zero alpha; the last of them is the
        // right edge of the ink.
        val inked = (0 until bitmap.width).filter { x -> (0 until bitmap.height).any { y -> Color.alpha(bitmap.getPixel(x, y)) > 0 } }
        // The laid-out content width times 2 is where the text should end at this scale. The ink
        // must end within 3 px of it.
        assertEquals(body.updateInfo.contentRect.size.x * 2, inked.last().toFloat(), 3f)
    }

    @Test
    fun failedCommandsThrowAndLeaveTheBlockAsItWas() {
        val (heading, body) = textBlocks()
        val width = body.state.maxWidth
        // An editor of its own doesn't know the page's blocks.
        val failed = SetTextBlockWidth(body, pageSize, 10f).execute(NativeContentEditor.create(document.nativeDocument))
        assertFalse(ContentEditingResult(Unit, failed).isSuccess)
        // Converting the failed result throws, and body.state.maxWidth keeps its earlier value, so
        // the block changes only on success.
        assertThrows(PSPDFKitException::class.java) { SetTextBlockWidth(body, pageSize, 10f).convertNativeResult(failed) }
        assertEquals(width, body.state.maxWidth)

        // Content as the heading was before it changed can't be inserted.
        val version = heading.updateInfo.version
        // This insert changes the heading and gives it a newer version, so the version saved above
        // is stale.
        InsertContentRef(heading, pageSize, 0, body.id, body.updateInfo.version).run()
        assertThrows(PSPDFKitException::class.java) { InsertContentRef(body, pageSize, 0, heading.id, version).run() }

        val converter = ContentEditingResultConverter(UpdateInfo.serializer())
        // An empty JSON payload fails to convert even without an error string.
        assertThrows(PSPDFKitException::class.java) { converter.convertJSONResult(NativeContentEditingResult(null, "")) }
        // An error counts even with JSON that would decode.
        val json = SetSelection(body, 0, null).execute(editor).jsonData
        // The payload comes from a successful SetSelection, so only the error string causes the
        // throw.
        assertThrows(PSPDFKitException::class.java) { converter.convertJSONResult(NativeContentEditingResult("failed", json)) }
    }

    @Test
    fun coloursGoOverTheWireOpaque() {
        val json = ContentEditingJson.json
        // The alpha is dropped both ways: "#80ff0000" decodes to the opaque 0xFFFF0000, and
        // 0x800000FF encodes to the six-digit "#0000ff".
        assertEquals(0xFFFF0000.toInt(), json.decodeFromString(StyleInfo.serializer(), """{"color":"#80ff0000"}""").colorInt)
        assertEquals("""{"color":"#0000ff"}""", json.encodeToString(StyleInfo.serializer(), StyleInfo(colorInt = 0x800000FF.toInt())))
    }

    @Test
    fun configurationFallsBackToDefaultsAndStateSurvivesParcelling() {
        // put returns the map, so it can be built inline. A stored value wins over the default
        // passed to get.
        val map = ContentEditingConfigurationMap().put(ContentEditingConfigurationKey.DEFAULT_FILL_COLOR, Color.RED)
        assertEquals(Color.RED, map[ContentEditingConfigurationKey.DEFAULT_FILL_COLOR, Color.BLUE])
        // A missing key returns the given default. Without a default, as for
        // AVAILABLE_FILL_COLORS, get returns null.
        assertEquals(true, map[ContentEditingConfigurationKey.CUSTOM_COLOR_PICKER_ENABLED, true])
        assertNull(map[ContentEditingConfigurationKey.AVAILABLE_FILL_COLORS])

        val parcel = Parcel.obtain()
        ContentEditingState(1).writeToParcel(parcel, 0)
        // The parcel must be rewound to 0 before reading; otherwise createFromParcel would start
        // after the written data.
        parcel.setDataPosition(0)
        assertEquals(1, ContentEditingState.createFromParcel(parcel).pageIndex)
    }
}
