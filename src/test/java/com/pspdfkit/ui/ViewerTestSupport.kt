/*
 * Helpers for Robolectric viewer tests. They host a PdfFragment in a bare AppCompat activity, make
 * blank PDFs with PDFBox, and wait on the main looper and drawn frames until the document is
 * loaded and its pages are rendered. They also send touch sequences to the DocumentView and map
 * PDF points into view coordinates. A test calls showPdf or showRendered first, because
 * documentView and pdfFragment only resolve once the fragment and its view exist. Every wait
 * drives the paused Robolectric main looper by hand, so nothing posted runs unless a helper idles
 * it.
 */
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
import com.pspdfkit.internal.views.page.PageLayout
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** An activity that shows a PdfFragment the way an app adds one. */
class ViewerTestActivity : AppCompatActivity() {
    /**
     * The theme is set before super.onCreate so the AppCompat window decor is built with it, since
     * AppCompat widgets need a Theme.AppCompat descendant.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
        // The container carries CONTAINER_ID so the transaction in showPdf can add the fragment
        // into it.
        setContentView(FrameLayout(this).apply { id = CONTAINER_ID })
    }

    /**
     * Looks the fragment up by its container on every call, and fails on the cast if showPdf has
     * not committed a fragment yet.
     */
    val pdfFragment get() = supportFragmentManager.findFragmentById(CONTAINER_ID) as PdfFragment

    companion object {
        /**
         * The same id is used by the layout built in onCreate and by the transaction that adds the
         * fragment.
         */
        const val CONTAINER_ID = 0x7f0a7777
    }
}

/** Starts the activity with a fragment showing the PDF (the sample by default), laid out and with its pages rendered. */
internal fun showPdf(configuration: PdfConfiguration = PdfConfiguration.Builder().build(), uri: Uri = Uri.fromFile(samplePdf()), password: String? = null) =
    Robolectric.buildActivity(ViewerTestActivity::class.java).setup().also { controller ->
        controller.get().supportFragmentManager.beginTransaction()
            .add(ViewerTestActivity.CONTAINER_ID, PdfFragment.newInstance(uri, password, configuration)).commitNow()
    }

/**
 * Relies on the fragment's root being a ViewGroup whose first child is the DocumentView;
 * requireView throws if the fragment view has not been created.
 */
internal val ViewerTestActivity.documentView: DocumentView get() = (pdfFragment.requireView() as android.view.ViewGroup).getChildAt(0) as DocumentView

/** Draws the view as the screen would, frame by frame (scrolls and zooms move on each frame), until [done] holds. */
internal fun android.view.View.drawUntil(done: () -> Boolean) {
    // Both sides are raised to at least 1 because Bitmap.createBitmap rejects a zero size, which
    // the view has before its first layout.
    val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    // Pages render on background threads, so the frames go on for up to 30 s.
    val end = System.currentTimeMillis() + 30_000
    // done is checked before each frame, so when it already holds, no frame is drawn.
    while (!done()) {
        // Before the check below throws, this prints the name, state and top 12 frames of every
        // thread with a pspdfkit class on its stack, showing where rendering stalled.
        if (System.currentTimeMillis() > end) { Thread.getAllStackTraces().forEach { (t, st) -> if (st.any { it.className.contains("pspdfkit") }) println("THREAD ${t.name} ${t.state}\n  " + st.take(12).joinToString("\n  ")) } }
        check(System.currentTimeMillis() < end) { "timed out" }
        // A parent calls computeScroll before drawing its child; this view is drawn on its own.
        computeScroll()
        // The bitmap is only a drawing target, and its pixels are never read here.
        draw(Canvas(bitmap))
        // Advances the paused main looper's clock by 16 ms, about one 60 Hz frame, running the
        // tasks and animation steps due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        // idleFor only moves the fake clock, so this real sleep gives the background render
        // threads time to progress between frames.
        Thread.sleep(5)
    }
}

/** Draws the view into a bitmap. */
internal fun DocumentView.snapshot(): Bitmap =
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }

/** A PDF file of blank pages of the size in points, made with PDFBox. */
internal fun pdfFile(pageCount: Int, width: Float = 612f, height: Float = 792f, password: String? = null): Uri {
    // With the defaults each page is 612 × 792 points, which is 8.5 × 11 inches at 72 points per
    // inch; a pageCount of 0 gives a document with no pages.
    val file = java.io.File.createTempFile("pages", ".pdf").apply { deleteOnExit() }
    // use closes the PDDocument after saving, even if adding pages or encrypting throws.
    org.apache.pdfbox.pdmodel.PDDocument().use { pdf ->
        repeat(pageCount) { pdf.addPage(org.apache.pdfbox.pdmodel.PDPage(org.apache.pdfbox.pdmodel.common.PDRectangle(width, height))) }
        if (password != null) {
            // The same string is both the owner and the user password, so the file cannot be
            // opened without it.
            pdf.protect(org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy(password, password,
                org.apache.pdfbox.pdmodel.encryption.AccessPermission()).apply { encryptionKeyLength = 128 })
        }
        pdf.save(file)
    }
    return Uri.fromFile(file)
}

/** Shows the PDF and waits until its first pages are laid out and rendered. */
internal fun showRendered(configuration: PdfConfiguration = PdfConfiguration.Builder().build(), uri: Uri = Uri.fromFile(samplePdf())) =
    showPdf(configuration, uri).also { controller ->
        val activity = controller.get()
        // Waits in two stages: first the main looper is idled until the fragment holds its loaded
        // document, then frames are drawn until the pages in view are rendered.
        idleMainUntil { activity.pdfFragment.document != null }
        activity.documentView.drawUntil { activity.documentView.isRendered() }
    }

/** Whether the view shows pages and every page in view shows its image (rendered, and the views over it ready). */
internal fun DocumentView.isRendered() = childCount > 0 && (0 until childCount).all { getChildAt(it).pageView.hasRenderedLowRes() &&
    PageLayout::class.java.getDeclaredField("overlayReady").apply { isAccessible = true }.getBoolean(getChildAt(it)) } && isIdle

/** A touch gesture of the points, in view coordinates, one event every [stepMs]. */
internal fun DocumentView.touch(vararg points: android.graphics.PointF, stepMs: Long = 10) {
    // All events share this down time, and each event time is start plus i × stepMs, matching the
    // clock that idleFor advances by stepMs after each event.
    val start = android.os.SystemClock.uptimeMillis()
    // The first point is DOWN, the last is UP and all others are MOVE; since index 0 is tested
    // first, a single point sends only DOWN and never UP.
    points.forEachIndexed { i, p ->
        val action = when (i) { 0 -> android.view.MotionEvent.ACTION_DOWN; points.lastIndex -> android.view.MotionEvent.ACTION_UP; else -> android.view.MotionEvent.ACTION_MOVE }
        dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + i * stepMs, action, p.x, p.y, 0))
        // A frame is drawn between touch events, as on a screen.
        computeScroll()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
    }
}

/** A tap at the point, confirmed once the double-tap time has passed. */
internal fun DocumentView.tap(x: Float, y: Float) {
    // Two equal points give a DOWN and an UP at the same spot, stepMs apart.
    touch(android.graphics.PointF(x, y), android.graphics.PointF(x, y))
    // 400 ms is longer than Android's default 300 ms double-tap timeout, so a gesture detector
    // reports the single tap instead of waiting for a second one.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
}

/** Where the PDF point of the page is in the view. */
internal fun DocumentView.viewPoint(page: Int, x: Float, y: Float) =
    floatArrayOf(x, y).also { getPdfToDocumentViewTransformation(page, null).mapPoints(it) }.let { android.graphics.PointF(it[0], it[1]) }
