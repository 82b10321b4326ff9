package com.pspdfkit.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.example.samplePdf
import com.pspdfkit.internal.idleMainUntil
import com.pspdfkit.internal.views.document.DocumentView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** An activity that shows a PdfFragment the way an app adds one. */
class ViewerTestActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = CONTAINER_ID })
    }

    val pdfFragment get() = supportFragmentManager.findFragmentById(CONTAINER_ID) as PdfFragment

    companion object {
        const val CONTAINER_ID = 0x7f0a7777
    }
}

/** Starts the activity with a fragment showing the PDF (the sample by default), laid out and with its pages rendered. */
internal fun showPdf(configuration: PdfConfiguration = PdfConfiguration.Builder().build(), uri: Uri = Uri.fromFile(samplePdf()), password: String? = null) =
    Robolectric.buildActivity(ViewerTestActivity::class.java).setup().also { controller ->
        controller.get().supportFragmentManager.beginTransaction()
            .add(ViewerTestActivity.CONTAINER_ID, PdfFragment.newInstance(uri, password, configuration)).commitNow()
    }

internal val ViewerTestActivity.documentView: DocumentView get() = (pdfFragment.requireView() as android.view.ViewGroup).getChildAt(0) as DocumentView

/** Draws the view as the screen would, frame by frame (scrolls and zooms move on each frame), until [done] holds. */
internal fun DocumentView.drawUntil(done: () -> Boolean) {
    val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    idleMainUntil {
        // A parent calls computeScroll before drawing its child; this view is drawn on its own.
        computeScroll()
        draw(Canvas(bitmap))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        done()
    }
}

/** Draws the view into a bitmap. */
internal fun DocumentView.snapshot(): Bitmap =
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }
