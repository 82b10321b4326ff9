package com.pspdfkit.internal.annotations

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import com.google.flatbuffers.FlatBufferBuilder
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.BlendMode
import com.pspdfkit.annotations.BorderEffect
import com.pspdfkit.annotations.CircleAnnotation
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.annotations.SquareAnnotation
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.annotations.actions.GoToAction
import com.pspdfkit.annotations.measurements.MeasurementInfo
import com.pspdfkit.annotations.measurements.MeasurementPrecision
import com.pspdfkit.annotations.measurements.Scale
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException
import com.pspdfkit.internal.annotations.clipboard.DocumentCopyPasteManager
import com.pspdfkit.example.samplePdf
import com.pspdfkit.internal.openPdf
import com.pspdfkit.internal.signatures.createSignatureAnnotation
import com.pspdfkit.signatures.Signature
import com.pspdfkit.internal.testDocument
import com.pspdfkit.internal.undo.UndoManagerImpl
import com.pspdfkit.internal.undo.annotations.AnnotationPropertyEditRecorder
import com.pspdfkit.internal.views.page.annotatedPdf
import com.pspdfkit.internal.views.page.annotation
import com.pspdfkit.ui.documentView
import com.pspdfkit.ui.drawUntil
import com.pspdfkit.ui.showRendered
import com.pspdfkit.ui.snapshot
import com.pspdfkit.ui.viewPoint
import com.pspdfkit.utils.EdgeInsets
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.apache.pdfbox.Loader
import org.apache.pdfbox.cos.COSArray
import org.apache.pdfbox.cos.COSDictionary
import org.apache.pdfbox.cos.COSFloat
import org.apache.pdfbox.cos.COSName
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationPopup
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText
import org.apache.pdfbox.rendering.PDFRenderer
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class AnnotationModelTest {
    private val document = testDocument()
    private val provider = document.annotationProvider

    /** An annotation (a note) on the page, made by the engine (adding it through the SDK needs the licence). */
    private fun engineAnnotation(type: AnnotationType = AnnotationType.NOTE): Annotation {
        provider.nativeAnnotationManager.createAnnotation(0, type.ordinal)
        return provider.getAnnotations(0).last()
    }

    /** Behind the gate: the annotation's changed properties written for the engine; its new bounding box. */
    private fun writeBehindTheGate(annotation: Annotation): RectF? {
        val properties = annotation.internal.properties
        val updated = FlatBufferBuilder().apply { finish(AnnotationFlatbufferWriter.readFrom(properties).writeUpdatedPropertiesTo(this)) }
        val deleted = FlatBufferBuilder().apply { finish(AnnotationFlatbufferWriter.readFrom(properties).writeDeletedPropertiesTo(this)) }
        return annotation.internal.internalDocument!!.annotationProvider.setProperties(annotation.internal.nativeAnnotation!!, updated.sizedByteArray(), deleted.sizedByteArray())
    }

    @Test
    fun propertiesRoundTripThroughTheEngineBehindTheLicenceGate() {
        val note = engineAnnotation()
        val properties = note.internal.properties
        val values = mapOf(
            AnnotationPropertyConstants.BOUNDING_BOX to RectF(10f, 50f, 40f, 20f),
            AnnotationPropertyConstants.COLOR to Color.BLUE,
            AnnotationPropertyConstants.ALPHA to 0.5f,
            AnnotationPropertyConstants.CONTENTS to "text",
            AnnotationPropertyConstants.REPEAT_OVERLAY_TEXT to true,
            AnnotationPropertyConstants.TEXT_JUSTIFICATION to 1.toByte(),
            AnnotationPropertyConstants.TEXT_INSETS to EdgeInsets(1f, 2f, 3f, 4f),
            AnnotationPropertyConstants.INK_LINES to listOf(listOf(PointF(1f, 2f), PointF(3f, 4f)), listOf(PointF(5f, 6f))),
            AnnotationPropertyConstants.RECTS to listOf(RectF(1f, 4f, 3f, 2f)),
            AnnotationPropertyConstants.ACTION to GoToAction(3),
            AnnotationPropertyConstants.GROUP to "group",
        )
        values.forEach { (key, value) -> properties.put(key, value) }
        properties.put(AnnotationPropertyConstants.ICON_NAME, null as String?)
        // The SDK's own write is refused without a licence for annotation editing.
        assertThrows(InvalidPSPDFKitLicenseException::class.java) { note.internal.synchronizeToNativeObjectIfAttached() }

        // Behind the gate: the changed properties written for the engine and read back.
        assertEquals(RectF(10f, 50f, 40f, 20f), writeBehindTheGate(note))
        val readBack = AnnotationPropertyMap().apply { synchronizeFromNative(provider.nativeAnnotationManager, note.internal.nativeAnnotation!!) }
        values.forEach { (key, value) -> assertEquals(AnnotationPropertyConstants.friendlyName(key), value, readBack.get(key, Any::class.java)) }
        assertFalse(readBack.containsKey(AnnotationPropertyConstants.ICON_NAME))
    }

    @Test
    fun shapeStampMeasurementAndFreeTextPropertiesSurviveSavingAndReopening() {
        val square = engineAnnotation(AnnotationType.SQUARE).apply {
            setBorderDashArray(listOf(3, 2)); borderEffect = BorderEffect.CLOUDY; borderEffectIntensity = 2f; blendMode = BlendMode.MULTIPLY
        }
        val stamp = (engineAnnotation(AnnotationType.STAMP) as StampAnnotation).apply { title = "Approved"; subtitle = "today" }
        // A distance at 1 in = 4 ft, labelled as the measurement tool labels it.
        val line = engineAnnotation(AnnotationType.LINE).apply {
            internal.properties.put(AnnotationPropertyConstants.MEASUREMENT_SCALE, Scale(1f, Scale.UnitFrom.IN, 4f, Scale.UnitTo.FT))
            internal.properties.put(AnnotationPropertyConstants.MEASUREMENT_PRECISION, MeasurementPrecision.SIXTEENTHS_INCH.ordinal)
            internal.setPointsWithoutCoreSync(listOf(PointF(100f, 300f), PointF(250f, 300f)))
            internal.updateMeasurementContentsString()
        }
        val text = (engineAnnotation(AnnotationType.FREETEXT) as FreeTextAnnotation).apply { fontName = "Courier"; textSize = 24f }
        listOf(square, stamp, line, text).forEach { writeBehindTheGate(it) }
        assertTrue(document.saveIfModified())
        val (savedSquare, savedStamp, savedLine, savedText) = openPdf(File(document.documentSource.fileUri!!.path!!)).annotationProvider.getAnnotations(0)
        assertEquals(listOf(listOf(3, 2), BorderEffect.CLOUDY, 2f, BlendMode.MULTIPLY), savedSquare.run { listOf(borderDashArray, borderEffect, borderEffectIntensity, blendMode) })
        assertEquals(listOf("Approved", "today"), (savedStamp as StampAnnotation).let { listOf(it.title, it.subtitle) })
        assertEquals(MeasurementInfo(Scale(1f, Scale.UnitFrom.IN, 4f, Scale.UnitTo.FT), MeasurementPrecision.SIXTEENTHS_INCH, "8'-4\""), savedLine.measurementInfo)
        assertEquals(listOf("Courier", 24f), (savedText as FreeTextAnnotation).run { listOf(fontName, textSize) })
    }

    @Test
    fun freeTextIsDrawnInItsStandardFontAndTextColourIntoTheSavedFile() {
        listOf("Helvetica", "Courier", "Times").forEach { font ->
            writeBehindTheGate((engineAnnotation(AnnotationType.FREETEXT) as FreeTextAnnotation).apply { boundingBox = RectF(100f, 700f, 400f, 600f); fontName = font; textSize = 24f; contents = "iiii"; color = Color.RED })
        }
        assertTrue(document.saveIfModified())
        val file = File(document.documentSource.fileUri!!.path!!)
        val fonts = Loader.loadPDF(file).use { pdf ->
            // The colour is the text's: the box's lower part, below the text, stays white.
            assertEquals(Color.WHITE, PDFRenderer(pdf).renderImage(0).getRGB(250, 170))
            pdf.getPage(0).annotations.map { it.normalAppearanceStream.resources.run { fontNames.map { name -> getFont(name).name } } }
        }
        assertEquals(listOf(listOf("Helvetica"), listOf("Courier"), listOf("Times-Roman")), fonts)
        assertEquals(Color.RED, openPdf(file).annotationProvider.getAnnotations(0).first().color)
    }

    @Test
    fun aMadeStampAndATypedSignatureAreDrawnIntoTheSavedFileWhereTheSignatureKeepsItsImage() {
        val stamp = (engineAnnotation(AnnotationType.STAMP) as StampAnnotation).apply { boundingBox = RectF(100f, 700f, 300f, 600f); title = "Approved"; color = Color.RED }
        writeBehindTheGate(stamp)
        // The typed signature's stamp, added behind the gate as addAnnotationToPage writes it.
        val typed = createSignatureAnnotation(Signature.createImageSignature(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }, null), 0, RectF(100f, 300f, 300f, 200f))
        engineAnnotation(AnnotationType.STAMP).apply { internal.properties.setPropertiesDirty(typed.internal.properties); writeBehindTheGate(this) }
        assertTrue(document.saveIfModified())
        val file = File(document.documentSource.fileUri!!.path!!)
        val page = Loader.loadPDF(file).use { PDFRenderer(it).renderImage(0) }
        assertEquals(listOf(Color.RED, Color.BLUE), listOf(page.getRGB(101, 792 - 650), page.getRGB(200, 792 - 250)))
        val signature = openPdf(file).annotationProvider.getAnnotations(0).last() as StampAnnotation
        assertEquals(listOf(true, Color.BLUE), listOf(signature.isSignature, signature.bitmap!!.getPixel(20, 10)))
    }

    @Test
    fun aDeleteAndAZOrderMoveOfAFilesAnnotationsAreSavedWithEachAnnotationOnce() {
        val file = samplePdf()
        val sample = openPdf(file)
        val annotations = sample.annotationProvider.getAnnotations(0)
        sample.annotationProvider.removeAnnotationFromPage(annotations.single { it.type == AnnotationType.NOTE })
        sample.annotationProvider.moveAnnotation(annotations.single { it.type == AnnotationType.SQUARE }, 0)
        assertTrue(sample.saveIfModified())
        assertEquals(listOf("Square", "Highlight", "Ink", "Link", "Link"), Loader.loadPDF(file).use { pdf -> pdf.getPage(0).annotations.map { it.subtype } })
    }

    @Test
    fun aDeletedNoteTakesItsPopUpAlongAndAnEditedBorderOnlyItsOwnAnnotation() {
        val file = samplePdf().also { file ->
            Loader.loadPDF(file).use { pdf ->
                val annotations = pdf.getPage(0).annotations
                val note = annotations.single { it.subtype == "Text" } as PDAnnotationText
                note.popup = PDAnnotationPopup().apply { parent = note; rectangle = PDRectangle(300f, 300f, 100f, 50f) }
                annotations.single { it.subtype == "Ink" }.cosObject.setItem(COSName.BS, annotations.single { it.subtype == "Square" }.cosObject.getDictionaryObject(COSName.BS))
                pdf.getPage(0).annotations = annotations + note.popup
                pdf.save(file)
            }
        }
        val sample = openPdf(file)
        val annotations = sample.annotationProvider.getAnnotations(0)
        sample.annotationProvider.removeAnnotationFromPage(annotations.single { it.type == AnnotationType.NOTE })
        val ink = annotations.single { it.type == AnnotationType.INK }
        val inkBorder = ink.borderWidth
        writeBehindTheGate(annotations.single { it.type == AnnotationType.SQUARE }.apply { borderWidth = inkBorder + 3 })
        assertTrue(sample.saveIfModified())
        val saved = openPdf(file).annotationProvider.getAnnotations(0)
        assertEquals(listOf(inkBorder, inkBorder + 3), listOf(saved.single { it.type == AnnotationType.INK }.borderWidth, saved.single { it.type == AnnotationType.SQUARE }.borderWidth))
        assertEquals(listOf("Highlight", "Square", "Ink", "Link", "Link"), Loader.loadPDF(file).use { pdf -> pdf.getPage(0).annotations.map { it.subtype } })
    }

    @Test
    fun rendersAnAnnotationOfThePdfToABitmap() {
        val sample = com.pspdfkit.document.PdfDocumentLoader.openDocument(
            org.robolectric.RuntimeEnvironment.getApplication(), android.net.Uri.fromFile(com.pspdfkit.example.samplePdf()),
        ) as com.pspdfkit.internal.model.InternalPdfDocument
        val square = sample.annotationProvider.getAnnotations(0).filterIsInstance<SquareAnnotation>().single()
        val bitmap = Bitmap.createBitmap(51, 34, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
        AnnotationRenderer.renderAnnotation(sample, square, bitmap, AnnotationRenderConfiguration.Builder().build()).blockingGet()
        assertEquals(Color.RED, bitmap.getPixel(1, 17) or 0xFF000000.toInt())
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(25, 17))
    }

    @Test
    fun copyAndPasteThroughTheClipboardAndTheLicenceGate() {
        val note = engineAnnotation()
        val manager = DocumentCopyPasteManager(document)
        assertFalse(manager.copyAnnotations(emptyList()))
        assertTrue(manager.copyAnnotation(note))
        assertTrue(manager.canPasteAnnotations())
        // Pasting adds annotations, which the licence refuses; nothing is left on the page.
        assertThrows(InvalidPSPDFKitLicenseException::class.java) { manager.pasteAnnotations(0, PointF(100f, 100f)) }
        assertEquals(listOf(note), provider.getAnnotations(0))
        // Cutting removes the annotation and keeps its copy.
        assertTrue(manager.cutAnnotation(note))
        assertTrue(provider.getAnnotations(0).isEmpty())
        assertTrue(manager.canPasteAnnotations())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anUndoneColourIsWrittenSoThePageAndTheSavedFileShowIt() {
        // A blue circle of an 8 pt line.
        val uri = annotatedPdf { listOf(annotation("Circle", 100f, 500f, 250f, 650f).apply {
            setItem(COSName.C, COSArray(listOf(COSFloat(0f), COSFloat(0f), COSFloat(1f)))); setItem(COSName.BS, COSDictionary().apply { setFloat(COSName.W, 8f) })
        }) }
        val activity = showRendered(uri = uri).get()
        val (fragment, view) = activity.pdfFragment to activity.documentView
        val circle = fragment.document!!.annotationProvider.getAnnotations(0).single()
        val edge = view.viewPoint(0, 104f, 575f)
        fun drawn(color: Int) = view.drawUntil { view.snapshot().getPixel(edge.x.toInt(), edge.y.toInt()) == color }
        // Recoloured as the editing inspector records it, and written behind the licence gate.
        AnnotationPropertyEditRecorder.forAnnotations(listOf(circle), fragment.undoManager as UndoManagerImpl).run { startRecording(); circle.color = Color.GREEN; stopRecording() }
        writeBehindTheGate(circle)
        drawn(Color.GREEN)
        // Undoing writes the blue to the engine as an edit is written, which the licence refuses; behind the gate the page and the file show it.
        assertThrows(InvalidPSPDFKitLicenseException::class.java) { fragment.undoManager!!.undo() }
        writeBehindTheGate(circle)
        drawn(Color.BLUE)
        assertTrue(fragment.internalDocument!!.saveIfModified())
        assertEquals(Color.BLUE, openPdf(File(uri.path!!)).annotationProvider.getAnnotations(0).single().color)
    }

    @Test
    fun eachAddedAnnotationTakesTheNumberTheEngineGaveIt() {
        val note = engineAnnotation()
        val circles = List(2) { CircleAnnotation(0, RectF(100f, 200f, 200f, 100f)) }
        // The engine numbers each circle, then the licence refuses to write it.
        circles.forEach { assertThrows(InvalidPSPDFKitLicenseException::class.java) { provider.addAnnotationToPage(it) } }
        val numbers = listOf(note.objectNumber) + circles.map { it.objectNumber }
        assertEquals(numbers.distinct() - Int.MIN_VALUE, numbers)
    }

    @Test
    fun inkLinesSetTheBoundingBoxAndTheFlagsKeepTheirBits() {
        val ink = InkAnnotation(0).apply {
            lineWidth = 4f
            lines = listOf(listOf(PointF(10f, 10f), PointF(30f, 50f)))
        }
        assertEquals(RectF(8f, 52f, 32f, 8f), ink.boundingBox)
        ink.flags = java.util.EnumSet.of(com.pspdfkit.annotations.AnnotationFlags.LOCKED, com.pspdfkit.annotations.AnnotationFlags.HIDDEN)
        assertTrue(ink.isLocked)
        assertFalse(ink.hasLockedContents())
        assertTrue(ink.createdDate!!.before(Date(System.currentTimeMillis() + 1)))
    }
}
