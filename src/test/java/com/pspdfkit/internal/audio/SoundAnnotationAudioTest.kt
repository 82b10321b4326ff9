/*
 * Exercises sound annotations end to end against Robolectric's audio shadows. A PDF written with
 * PDFBox carries a sound stream, which the viewer plays through AudioTrack. The sound tool records
 * from a scripted AudioRecord source into an annotation, which is saved and read back with PDFBox.
 * played collects every byte the shadow AudioTrack receives, and samples yields one clip in either
 * byte order, so stored, played and recorded data can be compared byte for byte. The @Before
 * listener must be in place before any playback starts.
 */
package com.pspdfkit.internal.audio

import android.Manifest
import android.content.pm.PackageManager
import com.google.flatbuffers.FlatBufferBuilder
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.internal.annotations.AnnotationPropertyCodec
import com.pspdfkit.internal.annotations.AnnotationPropertyConstants.SOUND_BITS
import com.pspdfkit.internal.annotations.AnnotationPropertyConstants.SOUND_CHANNELS
import com.pspdfkit.internal.annotations.AnnotationPropertyConstants.SOUND_ENCODING
import com.pspdfkit.internal.annotations.AnnotationPropertyConstants.SOUND_SAMPLES
import com.pspdfkit.internal.annotations.AnnotationPropertyConstants.SOUND_SAMPLE_RATE
import com.pspdfkit.internal.fbs.AnnotationProperties
import com.pspdfkit.internal.idleMainUntil
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.views.page.annotatedPdf
import com.pspdfkit.internal.views.page.annotation
import com.pspdfkit.ui.documentView
import com.pspdfkit.ui.showRendered
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.manager.AnnotationManager
import org.apache.pdfbox.Loader
import org.apache.pdfbox.cos.COSName
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Sound annotations played through the audio track and recorded from the microphone (Robolectric's shadows of both). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SoundAnnotationAudioTest {
    /** What reached the audio track. */
    private val played = ByteArrayOutputStream()

    /** 0.1 s of 16-bit mono samples at 22050 Hz, in the byte order given: PDF keeps them big-endian, Android plays them little-endian. */
    private fun samples(order: ByteOrder) =
        ByteBuffer.allocate(4410).order(order).apply { asShortBuffer().put(ShortArray(2205) { (it * 13 - 14000).toShort() }) }.array()

    /**
     * Writes here and reads in playedBytes both lock played, so a poll never sees a half-written
     * buffer.
     */
    @Before
    fun listenToTheAudioTrack() = ShadowAudioTrack.addAudioDataListener { _, data, _ -> synchronized(played) { played.write(data) } }

    /**
     * Returns a copy, so a comparison is not disturbed by data arriving afterwards.
     */
    private fun playedBytes() = synchronized(played) { played.toByteArray() }

    @Test
    fun aSoundOfThePdfPlaysWhenItsAnnotationIsSelected() {
        val uri = annotatedPdf { pdf ->
            val sound = pdf.document.createCOSStream().apply {
                // The R, B and E entries describe 16-bit signed samples at 22050 Hz, matching what
                // samples produces.
                setInt(COSName.R, 22050)
                setInt("B", 16)
                setName("E", "Signed")
                createOutputStream().use { it.write(samples(ByteOrder.BIG_ENDIAN)) }
            }
            listOf(annotation("Sound", 100f, 100f, 120f, 115f).apply { setItem("Sound", sound) })
        }
        val activity = showRendered(uri = uri).get()
        val sound = activity.pdfFragment.document!!.annotationProvider.getAnnotations(0).single()
        // The licence lets no annotation be selected; behind that gate the selected annotation offers its sound to play.
        val handler = activity.documentView.annotationEditingHandler
        handler.selectAnnotationForEditing(listOf(sound))
        assertTrue(handler.shouldDisplayPlayAudioButton())
        // Bytes reach the shadow track asynchronously, hence the polling wait below.
        handler.enterAudioPlaybackMode()
        // 4410 bytes is the whole clip, 2205 samples of 2 bytes, so the wait ends only once all of
        // it was played.
        idleMainUntil { playedBytes().size >= 4410 }
        // Equality with the little-endian samples shows each 16-bit sample was byte-swapped from
        // the stored order and nothing extra was played.
        assertArrayEquals(samples(ByteOrder.LITTLE_ENDIAN), playedBytes())
    }

    @Test
    fun aSoundAtARateAndroidCantPlayOffersNoPlay() {
        val uri = annotatedPdf { pdf ->
            val sound = pdf.document.createCOSStream().apply { setInt(COSName.R, 3000); createOutputStream().use { it.write(ByteArray(300)) } }
            listOf(annotation("Sound", 100f, 100f, 120f, 115f).apply { setItem("Sound", sound) })
        }
        val activity = showRendered(uri = uri).get()
        val handler = activity.documentView.annotationEditingHandler
        // Selects every annotation on page 0, which here is just the sound.
        handler.selectAnnotationForEditing(activity.pdfFragment.document!!.annotationProvider.getAnnotations(0))
        assertFalse(handler.shouldDisplayPlayAudioButton())
    }

    @Test
    fun theSoundToolRecordsTheMicrophoneIntoItsAnnotationWhichPlaysAndIsSaved() {
        // An app that may record, on a device with a microphone that hears the samples.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).requestedPermissions = arrayOf(Manifest.permission.RECORD_AUDIO)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true)
        val heard = ByteBuffer.wrap(samples(ByteOrder.LITTLE_ENDIAN))
        // The source hands out the little-endian samples once. Each read copies at most size bytes
        // from what remains and returns 0 once they are used up.
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean) = synchronized(heard) {
                    minOf(size, heard.remaining()).also { heard.get(data, offset, it) }
                }
            }
        }
        // A PDF with no annotations, so the created sound is the page's only one and single()
        // holds.
        val uri = annotatedPdf { emptyList() }
        val activity = showRendered(uri = uri).get()
        val fragment = activity.pdfFragment
        // The listener captures the controller the viewer enters with; the cast below relies on it
        // being the creation special mode handler.
        var tool: AnnotationCreationController? = null
        fragment.addOnAnnotationCreationModeChangeListener(object : AnnotationManager.OnAnnotationCreationModeChangeListener {
            override fun onEnterAnnotationCreationMode(controller: AnnotationCreationController) { tool = controller }
            override fun onChangeAnnotationCreationMode(controller: AnnotationCreationController) = Unit
            override fun onExitAnnotationCreationMode(controller: AnnotationCreationController) = Unit
        })
        activity.documentView.enterAnnotationCreationMode(AnnotationTool.SOUND)
        val manager = (tool as AnnotationCreationSpecialModeHandler).audioModeManager as AudioModeManagerImpl
        // The licence refuses to add the tool's annotation; behind that gate the engine adds it and the tool records into it.
        val provider = fragment.internalDocument!!.annotationProvider
        // The type is passed by its ordinal, and the annotation goes onto page 0.
        provider.nativeAnnotationManager.createAnnotation(0, AnnotationType.SOUND.ordinal)
        val sound = provider.getAnnotations(0).single() as SoundAnnotation
        manager.enterAudioRecordingMode(sound)
        // offsetMs reaching 100 means the whole 0.1 s clip from the source has been recorded.
        idleMainUntil { manager.audioState?.offsetMs == 100 }
        // Played, the recording ends: it is stored in the annotation and played back.
        manager.enterAudioPlaybackMode(sound)
        idleMainUntil { playedBytes().size >= 4410 }
        assertArrayEquals(samples(ByteOrder.LITTLE_ENDIAN), playedBytes())

        // The licence refuses to write the annotation; behind that gate its sound is written as the model writes it, and saved.
        val keys = listOf(SOUND_SAMPLES, SOUND_SAMPLE_RATE, SOUND_CHANNELS, SOUND_BITS, SOUND_ENCODING)
        // Encodes the five sound properties the model now holds, each through
        // AnnotationPropertyCodec.encode, into an AnnotationProperties flatbuffer that serves as
        // the updated set.
        val updated = FlatBufferBuilder().run {
            // The !! fails the test if recording left any of the five properties unset.
            val offsets = keys.map { AnnotationPropertyCodec.encode(this, it, sound.internal.properties.get(it, Any::class.java)!!) }
            finish(AnnotationProperties.createAnnotationProperties(this, AnnotationProperties.createPropertiesVector(this, offsets.toIntArray()), 0))
            sizedByteArray()
        }
        // An empty properties table is the deleted set, so nothing is removed.
        val deleted = FlatBufferBuilder().run { finish(AnnotationProperties.createAnnotationProperties(this, 0, 0)); sizedByteArray() }
        provider.setProperties(sound.internal.nativeAnnotation!!, updated, deleted)
        // The assertion requires that a save took place.
        assertTrue(fragment.internalDocument!!.saveIfModified())
        Loader.loadPDF(File(uri.path!!)).use { pdf ->
            val stream = pdf.getPage(0).annotations.single().cosObject.getCOSStream(COSName.getPDFName("Sound"))
            // Rate, channel count, bits and encoding must match what recording produced: 22050 Hz
            // mono, 16-bit signed.
            assertEquals(listOf(22050, 1, 16, "Signed"), listOf(stream.getInt(COSName.R), stream.getInt(COSName.C), stream.getInt("B"), stream.getNameAsString("E")))
            // The stored data must equal the big-endian samples, the reverse of the little-endian
            // bytes the microphone supplied.
            assertArrayEquals(samples(ByteOrder.BIG_ENDIAN), stream.createInputStream().use { it.readAllBytes() })
        }
    }
}
