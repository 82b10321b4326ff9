/*
 * Builds one-page PDFs with PDFBox, opens them in a rendered activity, and checks how a screen
 * annotation's embedded video is played and stopped. annotatedPdf saves the dictionaries that
 * annotation and action build to a temporary file and returns its file URI. mediaPdf wires a
 * screen annotation holding the clip to a link, whose rendition action points at the screen or at
 * the link itself. Each test taps the link's centre or relies on the page-open action, then checks
 * the page layout's MediaView children and the view coordinator's media content states.
 */
package com.pspdfkit.internal.views.page

import android.net.Uri
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.ui.documentView
import com.pspdfkit.ui.drawUntil
import com.pspdfkit.ui.showRendered
import com.pspdfkit.ui.tap
import com.pspdfkit.ui.viewPoint
import org.apache.pdfbox.cos.COSArray
import org.apache.pdfbox.cos.COSDictionary
import org.apache.pdfbox.cos.COSName
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

/** A one-page PDF (612 x 792 pt) whose page has the annotation dictionaries that [annotations] makes, with PDFBox. */
internal fun annotatedPdf(annotations: (PDDocument) -> List<COSDictionary>): Uri {
    // deleteOnExit keeps the file until the JVM exits, so the activity can still read it after
    // this function returns.
    val file = File.createTempFile("annotated", ".pdf").apply { deleteOnExit() }
    // The callback gets this document, so embedded file streams are created in it before save and
    // close.
    PDDocument().use { pdf ->
        val page = PDPage(PDRectangle(612f, 792f)).also { pdf.addPage(it) }
        // The callback's list becomes the page's /Annots array in its order; an empty list gives
        // an empty array.
        page.cosObject.setItem(COSName.ANNOTS, COSArray(annotations(pdf)))
        pdf.save(file)
    }
    return Uri.fromFile(file)
}

/** An annotation dictionary of the subtype at the rectangle (PDF points). */
internal fun annotation(subtype: String, left: Float, bottom: Float, right: Float, top: Float) = COSDictionary().apply {
    setName(COSName.TYPE, "Annot")
    setName(COSName.SUBTYPE, subtype)
    // PDRectangle takes an origin plus width and height: (100, 200, 300, 400) gives width 200,
    // height 200 and /Rect [100 200 300 400].
    setItem(COSName.RECT, PDRectangle(left, bottom, right - left, top - bottom).cosArray)
}

/** An action dictionary of the kind. */
internal fun action(kind: String, vararg entries: Pair<String, Any>) = COSDictionary().apply {
    setName(COSName.S, kind)
    // Int values become COS integers and String values COS strings; anything else must already be
    // a COSBase or the cast throws ClassCastException. A repeated key keeps the last value.
    for ((key, value) in entries) when (value) {
        is Int -> setInt(key, value)
        is String -> setString(key, value)
        else -> setItem(key, value as org.apache.pdfbox.cos.COSBase)
    }
}

/** Media played from the PDF: a screen annotation's video, played and stopped by rendition actions through the page's media player. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MediaPlayerTest {
    /**
     * Embedded as the clip and later compared byte for byte with the cached copy.
     */
    private val video = "frames of a video".toByteArray()

    /**
     * Runs before each test, so the provider is in place before showRendered creates any player.
     */
    @Before
    fun knowTheMedia() {
        // Robolectric's media player plays any data source as one minute of media.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
    }

    /** A screen annotation (100..300 x 200..400) with the video, and a link (100..300 x 100..150) whose rendition action plays or stops it. */
    private fun mediaPdf(autoplay: Boolean = false, linkTargetsScreen: Boolean = true) = annotatedPdf { pdf ->
        val screen = annotation("Screen", 100f, 200f, 300f, 400f)
        // A media clip data dictionary (/S /MCD) of type video/mp4 whose file specification embeds
        // the video bytes under the name clip.mp4, the name the first test looks for in the cache.
        val clip = COSDictionary().apply {
            setName(COSName.S, "MCD")
            setString("CT", "video/mp4")
            setItem(COSName.D, PDComplexFileSpecification().apply { file = "clip.mp4"; embeddedFile = PDEmbeddedFile(pdf, video.inputStream()) })
        }
        // The screen's own action plays (OP 0) a media rendition (/S /MR) whose /C is the clip,
        // and its AN points back at the screen.
        screen.setItem(COSName.A, action("Rendition", "OP" to 0, "AN" to screen, "R" to COSDictionary().apply { setName(COSName.S, "MR"); setItem(COSName.C, clip) }))
        // The /PO entry of the additional actions fires when the page opens; this OP 4 action
        // carries no R of its own.
        if (autoplay) screen.setItem(COSName.AA, COSDictionary().apply { setItem("PO", action("Rendition", "OP" to 4, "AN" to screen)) })
        val link = annotation("Link", 100f, 100f, 300f, 150f)
        // Without linkTargetsScreen, AN names the link, which has no rendition, so the tap must
        // play nothing.
        link.setItem(COSName.A, action("Rendition", "OP" to 0, "AN" to if (linkTargetsScreen) screen else link))
        listOf(screen, link)
    }

    /**
     * Counts only direct children of the page layout that are MediaView.
     */
    private fun PageLayout.mediaViews() = (0 until childCount).map { getChildAt(it) }.filterIsInstance<MediaView>()

    @Test
    fun aRenditionActionPlaysTheScreensVideoAndStopsIt() {
        val activity = showRendered(uri = mediaPdf()).get()
        val documentView = activity.documentView
        val pageLayout = documentView.getChildWithPageIndex(0)!!
        // (200, 125) is the centre of the link's rectangle, 100..300 by 100..150 in PDF points,
        // mapped to view coordinates.
        val link = documentView.viewPoint(0, 200f, 125f)
        documentView.tap(link.x, link.y)
        // Waits for exactly one media view that plays and whose position has moved past 0, so
        // playback has really begun.
        documentView.drawUntil { pageLayout.mediaViews().singleOrNull()?.let { it.isPlaying && it.position > 0 } == true }
        // The video was copied from the PDF to the cache and is played from there.
        val copy = File(RuntimeEnvironment.getApplication().cacheDir, "pspdfkit-media").listFiles()!!.single { it.name.endsWith("clip.mp4") }
        assertArrayEquals(video, copy.readBytes())
        // One state exists for the one screen annotation, and it belongs to page 0.
        val state = activity.pdfFragment.internal.viewCoordinator.mediaContentStates.single()
        assertEquals(0, state.annotationPageIndex)
        assertTrue(state.isPlaying)

        // Played again while playing, the video stops: without a cover its view goes.
        documentView.tap(link.x, link.y)
        documentView.drawUntil { pageLayout.mediaViews().isEmpty() }
        // The state outlives the view: there is still one entry, now not playing.
        assertEquals(false, activity.pdfFragment.internal.viewCoordinator.mediaContentStates.single().isPlaying)
    }

    @Test
    fun mediaActivatedWithThePageStartsByItself() {
        // No tap here: only the page-open action can start playback.
        val activity = showRendered(uri = mediaPdf(autoplay = true)).get()
        val pageLayout = activity.documentView.getChildWithPageIndex(0)!!
        activity.documentView.drawUntil { pageLayout.mediaViews().singleOrNull()?.isPlaying == true }
    }

    @Test
    fun nothingPlaysWithVideoPlaybackOffOrForAnActionOnAnotherAnnotation() {
        // The same steps run for two cases: video playback turned off in the configuration, and
        // the default configuration with the link's action aimed at the link.
        for ((configuration, uri) in listOf(PdfConfiguration.Builder().videoPlaybackEnabled(false).build() to mediaPdf(),
            PdfConfiguration.Builder().build() to mediaPdf(linkTargetsScreen = false))) {
            val activity = showRendered(configuration, uri).get()
            val documentView = activity.documentView
            val link = documentView.viewPoint(0, 200f, 125f)
            documentView.tap(link.x, link.y)
            // There is no condition to wait for, so the main looper runs a fixed 500 ms before the
            // check.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
            assertTrue(documentView.getChildWithPageIndex(0)!!.mediaViews().isEmpty())
        }
    }
}
