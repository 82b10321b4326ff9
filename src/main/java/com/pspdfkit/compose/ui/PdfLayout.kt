/*
 * Lays out PDF page items in a lazy list whose axis follows the configuration's scroll direction:
 * VERTICAL gives a column and every other direction gives a row. The caller supplies the
 * LazyListState and the page items, so scroll position and the snapping target live outside this
 * composable.
 */
package com.pspdfkit.compose.ui

import androidx.compose.foundation.gestures.ScrollableDefaults
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pspdfkit.configuration.PdfConfiguration as PspdfKitConfig
import com.pspdfkit.configuration.page.PageScrollDirection

@Composable
internal fun PdfLayout(
    config: PspdfKitConfig,
    modifier: Modifier,
    spaceBetween: Dp = 0.dp,
    lazyListState: LazyListState,
    snappingEnabled: Boolean = true,
    pages: LazyListScope.() -> Unit,
) {
    // With snapping on, a fling settles on an item boundary tracked by the same list state; with
    // it off, the default free fling is used.
    val fling = if (snappingEnabled) rememberSnapFlingBehavior(lazyListState) else ScrollableDefaults.flingBehavior()
    // Any direction other than VERTICAL, including horizontal, falls through to the row branch.
    when (config.scrollDirection) {
        PageScrollDirection.VERTICAL -> {
            LazyColumn(
                modifier = modifier,
                state = lazyListState,
                flingBehavior = fling,
                verticalArrangement = Arrangement.spacedBy(spaceBetween),
                content = pages,
            )
        }

        else -> {
            LazyRow(
                modifier = modifier,
                state = lazyListState,
                flingBehavior = fling,
                horizontalArrangement = Arrangement.spacedBy(spaceBetween),
                content = pages,
            )
        }
    }
}
