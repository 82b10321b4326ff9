package com.pspdfkit.internal.views.page

import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.ui.documentView
import com.pspdfkit.ui.drawUntil
import com.pspdfkit.ui.showRendered
import com.pspdfkit.ui.touch
import com.pspdfkit.ui.viewPoint
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExploreEditorTest {
    @Test
    fun explore() {
        val activity = showRendered().get()
        val dv = activity.documentView
        val page = dv.getChildWithPageIndex(0)!!
        val editor = page.pageEditor
        val provider = activity.pdfFragment.document!!.annotationProvider
        val square = provider.getAnnotations(0).first { it.type == AnnotationType.SQUARE }
        println("SELECT ${editor.setSelectedAnnotations(square)}")
        dv.drawUntil { editor.selectedAnnotations.isNotEmpty() }
        val end = System.currentTimeMillis() + 500
        dv.drawUntil { System.currentTimeMillis() > end }
        println("SELECTED ${editor.selectedAnnotations} mode=${dv.interactionMode} sel=${dv.selectedAnnotations}")
        val a = dv.viewPoint(0, 175f, 450f); val b = dv.viewPoint(0, 225f, 400f); val c = dv.viewPoint(0, 275f, 350f)
        ShadowLog.reset()
        try { dv.touch(a, a, b, c, c, stepMs = 50) } catch (e: Throwable) { println("DRAG THREW $e") }
        val end2 = System.currentTimeMillis() + 500
        dv.drawUntil { System.currentTimeMillis() > end2 }
        println("AFTER DRAG box=${square.boundingBox} selected=${editor.selectedAnnotations}")
        ShadowLog.getLogs().filter { it.type >= 5 }.forEach { println("   LOG ${it.tag} ${it.msg.lineSequence().take(3).joinToString(" | ")}") }
        try { dv.touch(c, c) } catch (e: Throwable) { println("TAP THREW $e") }
        val end3 = System.currentTimeMillis() + 800
        dv.drawUntil { System.currentTimeMillis() > end3 }
        println("AFTER TAP box=${square.boundingBox} selected=${editor.selectedAnnotations} toolbar?")
        ShadowLog.getLogs().filter { it.type >= 5 }.forEach { println("   LOG ${it.tag} ${it.msg.lineSequence().take(3).joinToString(" | ")}") }
        try { editor.clearSelection() } catch (e: Throwable) { println("CLEAR THREW $e") }
        println("AFTER CLEAR box=${square.boundingBox} selected=${editor.selectedAnnotations}")
        dv.annotationEditingHandler.deleteAnnotations(listOf(square))
        val end4 = System.currentTimeMillis() + 800
        dv.drawUntil { System.currentTimeMillis() > end4 }
        println("AFTER DELETE ${provider.getAnnotations(0).map { it.type }}")
    }
}
