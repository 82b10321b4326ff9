package com.pspdfkit.instant.internal.views.annotations

import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.instant.exceptions.InstantErrorCode
import com.pspdfkit.instant.exceptions.InstantException
import com.pspdfkit.instant.internal.annotations.resources.InstantAssetAnnotationResource
import com.pspdfkit.instant.ui.InstantPdfFragment
import com.pspdfkit.internal.idleMainUntil
import com.pspdfkit.internal.views.annotations.RenderedAnnotationView
import com.pspdfkit.ui.ViewerTestActivity
import com.pspdfkit.ui.rendering.AnnotationOverlayRenderStrategy.Strategy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationRubberStamp
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class InstantAssetAnnotationViewTest {
    private val activity = Robolectric.buildActivity(ViewerTestActivity::class.java).setup().get()
    /** A PDF with two stamps on its page, made with PDFBox; the first shows an image (a PNG in /Image, as the engine keeps it). */
    private val pdf = File.createTempFile("stamps", ".pdf").apply {
        deleteOnExit()
        PDDocument().use { document ->
            val image = document.document.createCOSStream().apply { createOutputStream().use { ImageIO.write(BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB), "png", it) } }
            document.addPage(PDPage().apply {
                annotations = listOf(PDRectangle(100f, 600f, 100f, 100f), PDRectangle(100f, 400f, 100f, 100f))
                    .map { area -> PDAnnotationRubberStamp().apply { rectangle = area } }
                annotations[0].cosObject.setItem("Image", image)
            })
            document.save(this)
        }
    }
    private val fragment = InstantPdfFragment.newInstance(Uri.fromFile(pdf), PdfConfiguration.Builder().build()).also {
        activity.supportFragmentManager.beginTransaction().add(ViewerTestActivity.CONTAINER_ID, it).commitNow()
        idleMainUntil { it.document != null }
    }
    private val factory = InstantAnnotationViewsFactoryImpl(activity, fragment, fragment.configuration)

    private val stamps = fragment.document!!.annotationProvider.getAnnotations(0).map { it as StampAnnotation }

    /** The first stamp, whose image is an Instant asset. */
    private fun imageStamp(asset: InstantAssetAnnotationResource) = stamps[0].apply { internal.annotationResource = asset }

    /** The status the view shows once its delay has passed: the error mark, the spinner or none. */
    private fun InstantAssetAnnotationView.status(): String? {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        return (0 until childCount).map { getChildAt(it) }.singleOrNull { it.visibility == View.VISIBLE }?.let {
            if (it is TextView) it.text.toString() else if (it is ProgressBar) "spinner" else null
        }
    }

    @Test
    fun anImageStampShowsItsAssetsDownloadUntilTheImageIsThere() {
        val asset = InstantAssetAnnotationResource()
        val view = factory.createAnnotationView(imageStamp(asset), Strategy.PLATFORM_RENDERING) as InstantAssetAnnotationView
        // On the screen, as over its page.
        activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(view)
        assertEquals("\u2715", view.status())
        asset.onDownloadStarted()
        assertEquals("spinner", view.status())
        asset.onDownloadFailed(InstantException(InstantErrorCode.REQUEST_FAILED, "failed", null))
        assertEquals("\u2715", view.status())
        asset.onDownloadStarted()
        asset.onDownloadFinished()
        // Once loaded, the view draws the stamp and shows no status.
        idleMainUntil { view.status() == null }
        assertTrue(factory.isAnnotationViewCompatibleWithAnnotationRenderStrategy(view))
    }

    @Test
    fun onlyImageStampsGetAssetViewsWhichArePooled() {
        val plainView = factory.createAnnotationView(stamps[1], Strategy.PLATFORM_RENDERING)
        assertFalse(plainView is InstantAssetAnnotationView)
        assertTrue(plainView is RenderedAnnotationView && factory.isAnnotationViewCompatibleWithAnnotationRenderStrategy(plainView))
        val view = factory.createAnnotationView(imageStamp(InstantAssetAnnotationResource()), Strategy.PLATFORM_RENDERING)
        factory.recycleAnnotationView(view)
        assertSame(view, factory.createAnnotationView(imageStamp(InstantAssetAnnotationResource()), Strategy.PLATFORM_RENDERING))
    }
}
