/*
 * Robolectric helpers for UI tests: starting a themed activity, running the main looper, hosting a
 * composable, and walking a compose view's semantics tree to read texts and fire click and
 * long-click actions. Each action helper idles the main looper afterwards, so callers see the
 * updated composition at once. descendants walks plain views the same way.
 */
package com.pspdfkit.internal.ui

import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** An activity with an AppCompat theme, set before its creation. */
class TestActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate, because AppCompat views built during creation
        // need an AppCompat theme.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
    }
}

/**
 * setup moves the activity through create, start and resume before get returns it.
 */
internal fun startActivity(): TestActivity = Robolectric.buildActivity(TestActivity::class.java).setup().get()

/**
 * Runs every task already queued on the main looper.
 */
internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Shows the composable as the activity's content. */
internal fun TestActivity.compose(content: @Composable () -> Unit): ComposeView =
    ComposeView(this).also { setContentView(it); it.setContent(content); idle() }

/** The semantics nodes of the composition (also a popup's), in the order they were composed. */
internal fun AbstractComposeView.nodes(): List<SemanticsNode> {
    // Pre-order walk: each node is added before its children, so a parent always comes before its
    // children.
    val nodes = mutableListOf<SemanticsNode>()
    fun walk(node: SemanticsNode) { nodes += node; node.children.forEach(::walk) }
    // The compose view's first child is taken as its root; the unmerged tree keeps every node
    // instead of folding children into clickable parents.
    walk((getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode)
    return nodes
}

/**
 * Joins all text parts with the default ", " separator; null when the node has no text.
 */
internal val SemanticsNode.text: String? get() = config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }

internal fun AbstractComposeView.texts() = nodes().mapNotNull { it.text }

/** The nodes that can be clicked, in the order they were composed. */
internal fun AbstractComposeView.clickables() = nodes().filter { it.config.getOrNull(SemanticsActions.OnClick) != null }

/**
 * The config lookup throws if the node has no click action, and !! throws if the action has no
 * lambda.
 */
internal fun SemanticsNode.click() { config[SemanticsActions.OnClick].action!!.invoke(); idle() }

internal fun SemanticsNode.longClick() { config[SemanticsActions.OnLongClick].action!!.invoke(); idle() }

/** The view and all views inside it. */
internal fun android.view.View.descendants(): List<android.view.View> =
    listOf(this) + ((this as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).descendants() } } ?: emptyList())
