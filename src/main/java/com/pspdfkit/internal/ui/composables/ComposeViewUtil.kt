/*
 * Builds a ComposeView that renders the given composable and disposes its composition once the
 * view tree's lifecycle is destroyed.
 */
package com.pspdfkit.internal.ui.composables

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy

fun createComposeView(context: Context, content: @Composable () -> Unit = {}): ComposeView {
    val view = ComposeView(context)
    view.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
    view.setContent {
        content()
    }
    return view
}
