/*
 * Renders a document-info state as a themed, scrollable list of groups, each with a title, a
 * tinted icon and its visible items, with a floating button layered over the list's bottom-end
 * corner. Each group is refreshed with its theme icon and then checked against the editing mode
 * before anything is drawn for it, and each item is checked against the state. After every
 * recomposition a toast reports a failed save. A preview builds a one-group state with a title
 * item and a page-binding item to exercise both item paths.
 */
package com.pspdfkit.internal.ui.documentinfo

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.document.PageBinding
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.documentinfo.DocumentInfoState
import com.pspdfkit.internal.documentinfo.DocumentInfoValues
import com.pspdfkit.internal.documentinfo.shouldHideGroup
import com.pspdfkit.internal.documentinfo.shouldHideItem
import com.pspdfkit.internal.documentinfo.updateDocumentInfoGroupWithThemeIcon

/**
 * Draws nothing at all when the state carries no theme configuration; the caller's modifier is
 * applied to the inner list, while the outer box only gets the theme background.
 */
@Composable
internal fun DocumentInfoComposable(
    modifier: Modifier = Modifier,
    state: DocumentInfoState,
    onClick: () -> Unit,
) {
    val context = LocalContext.current
    // Rebuilt on every composition from the current context and density; it supplies every
    // padding, size, text size and spacing used below.
    val documentInfoValues = DocumentInfoValues(context, LocalDensity.current)
    // Returning here also skips the side effect at the end, so no save-failure toast appears
    // without a theme.
    val themeConfiguration = state.themeConfiguration ?: return
    // The box stacks the list and the floating button, so the button drawn later sits on top of
    // the list.
    Box(
        modifier = Modifier
            .background(Color(themeConfiguration.backgroundColor)),
    ) {
        LazyColumn(
            modifier = modifier,
        ) {
            // Each group is one lazy row; its icon is updated from the state during composition,
            // before the hide check runs.
            items(state.list) { group ->
                group.updateDocumentInfoGroupWithThemeIcon(state)
                // A hidden group emits nothing, not even its divider.
                if (!group.shouldHideGroup(context, state.isInEditingMode)) {
                    Column(
                        // No-op click handler on the whole group.
                        modifier = Modifier
                            .clickable(onClick = {})
                            .padding(
                                start = documentInfoValues.horizontalPaddingStart,
                                top = documentInfoValues.verticalPaddingTop,
                                end = documentInfoValues.horizontalPaddingEnd,
                                bottom = documentInfoValues.verticalPaddingBottom,
                            )
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = group.title,
                            color = Color(themeConfiguration.documentInfoGroupTitleTextColor),
                            fontSize = documentInfoValues.groupTitleTextSize,
                        )
                        Spacer(
                            modifier = Modifier
                                .height(documentInfoValues.groupTitleMarginBottom)
                                .fillMaxWidth(),
                        )
                        // The icon and the item column overlap in this box; the column's start
                        // padding pushes the items past the icon.
                        Box {
                            Image(
                                painter = painterResource(group.iconResourceId),
                                contentDescription = null,
                                modifier = Modifier
                                    .padding(
                                        start = documentInfoValues.groupIconMarginStarting,
                                        top = 0.dp,
                                        end = 0.dp,
                                        bottom = 0.dp,
                                    )
                                    .size(documentInfoValues.groupIconSize),
                                colorFilter = ColorFilter.tint(Color(themeConfiguration.documentInfoGroupIconColor)),
                            )
                            Column(
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start,
                                modifier = Modifier.padding(
                                    start = documentInfoValues.groupContentMarginStart,
                                    top = 0.dp,
                                    end = 0.dp,
                                    bottom = 0.dp,
                                ),
                            ) {
                                // The index is kept only to decide whether a spacer follows the
                                // item.
                                for ((itemIndex, groupItem) in group.items.withIndex()) {
                                    // A hidden item skips both its composable and its trailing
                                    // spacer.
                                    if (!groupItem.shouldHideItem(state)) {
                                        // Page-binding items get their own composable; every other
                                        // item type uses the generic one.
                                        when (groupItem) {

                                            is PageBindingDocumentInfoItem -> DocumentIntoPageBindingItemComposable(
                                                infoItem = groupItem,
                                                state = state,
                                                div = documentInfoValues,
                                            )

                                            else -> DocumentInfoItemComposable(
                                                infoItem = groupItem,
                                                state = state,
                                                div = documentInfoValues,
                                            )
                                        }
                                        // Add spacing between items
                                        if (group.items.size - 1 > itemIndex) {
                                            // The check uses the full item count, hidden items
                                            // included: with three items where the third is
                                            // hidden, the second item still gets a spacer after
                                            // it.
                                            Spacer(modifier = Modifier.height(documentInfoValues.itemSpacing))
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A half-dp gray line follows every visible group, the last one included.
                    Divider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(0.5.dp)
                            .background(Color.Gray),
                    )
                }
            }
        }
        // Receives the same state and the caller's click callback; alignment places it in the
        // box's bottom-end corner over the list.
        DocumentInfoFab(
            modifier = Modifier
                .align(Alignment.BottomEnd),
            state = state,
            onClick = onClick,
        )
    }

    // Show a toast when saving the document failed.
    SideEffect {
        // SideEffect runs after each successful recomposition, so the toast shows again on every
        // recomposition while the flag stays true; any value other than true shows nothing.
        if (state.savedFailed == true) {
            Toast.makeText(
                context,
                R.string.pspdf__document_could_not_be_saved,
                Toast.LENGTH_SHORT,
            ).show()
        }
    }
}

/**
 * Sample shown at full width and 300 dp high, with one group so both item composables render.
 */
@Preview
@Composable
internal fun Preview() {
    val context = LocalContext.current
    // Arguments are the group type, its localized title, its icon resource and the mutable list of
    // items.
    val group = DocumentInfoGroup(
        DocumentInfoGroup.Type.CONTENT,
        context.getString(R.string.pspdf__document_info_content),
        R.drawable.pspdf__ic_outline,
        ArrayList<DocumentInfoItem>().apply {
            // A title item whose value is a fixed sample string.
            add(
                DocumentInfoItem(
                    DocumentInfoItem.Type.TITLE,
                    context.getString(R.string.pspdf__document_info_title),
                    "Quick Guide",
                    true,
                ),
            )
            // Built from the context and a left-edge binding, so it takes the page-binding branch
            // of the item loop.
            add(PageBindingDocumentInfoItem(context, PageBinding.LEFT_EDGE))
        },
    )
    // Held in remembered state that is never reassigned, so the preview always shows this one
    // configuration.
    val state by remember {
        mutableStateOf(
            DocumentInfoState(
                false,
                listOf(group),
                themeConfiguration = OutlineViewThemeConfiguration(context),
            ),
        )
    }

    DocumentInfoComposable(
        modifier = Modifier
            .fillMaxWidth()
            .height(300.dp),
        state = state,
        onClick = {
            // Only reads the editing mode; the preview state is left unchanged.
            state.isInEditingMode
            state.isInEditingMode
        },
    )
}
