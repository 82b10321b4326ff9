/*
 * Drives OutlineAdapter over the sample PDF's outline in a RecyclerView and checks which rows
 * show. It covers expanding and collapsing groups, tap reports, filtering and its no-match answer,
 * leaving the filter with chosen groups collapsed, and page numbers in place of labels. The
 * adapter reports three things through lambdas that the test records: a tapped element, whether a
 * filter matched nothing, and that loading finished. Each helper waits for the adapter's
 * asynchronous work before returning. adapter() waits for the load, filter() waits for a new
 * no-match answer, and rows() idles 200 ms first.
 */
package com.pspdfkit.internal.views.adapters

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pspdfkit.annotations.actions.GoToAction
import com.pspdfkit.document.OutlineElement
import com.pspdfkit.example.samplePdf
import com.pspdfkit.internal.idleMainUntil
import com.pspdfkit.internal.openPdf
import com.pspdfkit.internal.views.outline.PanelActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OutlineAdapterTest {
    private val activity = Robolectric.buildActivity(PanelActivity::class.java).setup().get()
    private val outline = openPdf(samplePdf()).outline
    private val recycler = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(activity)
        activity.setContentView(this)
    }
    private val clicked = mutableListOf<OutlineElement>()
    /**
     * One entry per filter result, where true means nothing matched.
     */
    private val noMatches = mutableListOf<Boolean>()
    private var loaded = false

    private fun adapter(initialFilter: String = "") = OutlineAdapter(
        activity, outline, recycler, { clicked += it }, { noMatches += it }, { loaded = true }, initialFilter
    ).also {
        it.setShowPageLabels(true)
        recycler.adapter = it
        // Rows are not ready until the outline has loaded.
        idleMainUntil { loaded }
    }

    private fun holder(position: Int) = recycler.findViewHolderForAdapterPosition(position) as OutlineAdapter.OutlineElementViewHolder

    private fun rows(): List<String> {
        // Idles for 200 ms of looper time so pending updates bind before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        return (0 until recycler.adapter!!.itemCount).map { holder(it).outlineText.text.toString() + " " + holder(it).pageLabel.text }
    }

    private fun filter(adapter: OutlineAdapter, query: String) {
        // Counts the answers first, so the wait ends on this query's answer and not on an earlier
        // one.
        val answers = noMatches.size
        adapter.filter(query)
        idleMainUntil { noMatches.size > answers }
    }

    @Test
    fun groupsExpandAndCollapseAndATapReportsTheEntry() {
        adapter()
        // Chapter One isn't marked as expanded, so its section starts hidden.
        assertEquals(listOf("Chapter One i", "Chapter Two ii"), rows())
        holder(0).expandGroup.performClick()
        assertEquals(listOf("Chapter One i", "Section 1.1 i", "Chapter Two ii"), rows())
        // A section with no children shows no expander but keeps its space, since INVISIBLE still
        // takes up layout.
        assertEquals(View.INVISIBLE, holder(1).expandGroup.visibility)
        holder(1).itemView.performClick()
        // The tapped section's action goes to page 0.
        assertEquals(GoToAction(0), clicked.single().action)
        holder(0).expandGroup.performClick()
        assertEquals(listOf("Chapter One i", "Chapter Two ii"), rows())
    }

    @Test
    fun filteringKeepsTheAncestorsOfMatchesAndSaysWhenNothingMatches() {
        val adapter = adapter()
        filter(adapter, "SECTION")
        // Matching ignores case, and the parent chapter stays listed above its match.
        assertEquals(listOf("Chapter One i", "Section 1.1 i"), rows())
        assertFalse(noMatches.last())
        // Groups can't be toggled while filtered.
        assertFalse(holder(0).expandGroup.isClickable)

        filter(adapter, "chapter three")
        // A query with no match shows no rows and reports true.
        assertEquals(emptyList<String>(), rows())
        assertTrue(noMatches.last())

        // Leaving the filter shows all entries again, with the given groups collapsed.
        adapter.exitFilterMode(listOf(0))
        assertEquals(listOf("Chapter One i", "Chapter Two ii"), rows())
        assertFalse(noMatches.last())
        // With no groups given, every group is shown expanded.
        adapter.exitFilterMode(emptyList())
        assertEquals(listOf("Chapter One i", "Section 1.1 i", "Chapter Two ii"), rows())
    }

    @Test
    fun anInitialFilterListsOnlyTheMatchesWithPageNumbersWhenLabelsAreOff() {
        val adapter = adapter("two")
        adapter.setShowPageLabels(false)
        // notifyDataSetChanged rebinds the rows so the switch shows. Page index 1 appears as "2",
        // counted from one.
        adapter.notifyDataSetChanged()
        assertEquals(listOf("Chapter Two 2"), rows())
    }
}
