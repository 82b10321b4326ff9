/*
 * Renders a PDF viewer's top app bar in Compose and splits the document's menu configuration into
 * items always shown as toolbar icons and items placed in an overflow dropdown. MainToolbar
 * collects the configuration from DocumentState and derives both lists through getActionMenu and
 * getHiddenMenu. Any click on an enabled item is sent to the fragment's onOptionsItemSelectedById.
 * A local expanded flag controls DropDownBox: the overflow button toggles it, and dismissing the
 * menu or selecting an item clears it. Once the fragment reports the document as loaded, the
 * configuration is refreshed, which recomputes the icon list.
 */
package com.pspdfkit.jetpack.compose.components

import android.view.ContextThemeWrapper
import android.view.MenuItem.SHOW_AS_ACTION_ALWAYS
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.core.net.toFile
import com.pspdfkit.R
import com.pspdfkit.internal.configuration.theming.ActivityTheme
import com.pspdfkit.internal.configuration.theming.MainToolbarStyle
import com.pspdfkit.internal.jetpack.compose.ComposePdfFragment
import com.pspdfkit.internal.ui.menu.PdfActivityMenuConfiguration
import com.pspdfkit.internal.utilities.ThemeUtils
import com.pspdfkit.jetpack.compose.interactors.DocumentState
import com.pspdfkit.utils.PdfLog
import kotlinx.coroutines.launch

/**
 * Composable function that displays the top app bar for a PDF viewer.
 *
 * @param modifier The modifier to apply to the top app bar.
 * @param documentState The state holder for the document.
 * @param title The composable function for the title of the top app bar.
 * @param navigationIcon The composable function for the navigation icon of the top app bar, given the icon tint.
 * @param actions The composable functions for the actions of the top app bar, given the icon tint.
 */
@Composable
fun MainToolbar(
    modifier: Modifier = Modifier,
    documentState: DocumentState,
    title: (@Composable (String) -> Unit)? = null,
    navigationIcon: @Composable (Color) -> Unit = { NavigationBackIcon() },
    actions: @Composable RowScope.(Color) -> Unit = {},
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var expanded by remember { mutableStateOf(false) }
    val configuration by documentState.configurationState.collectAsState()
    val style = ActivityTheme(context).mainToolbarStyle
    // The title comes from the document URI's file name without its extension, so "report.pdf"
    // gives "report". toFile throws for URIs that are not file URIs; in that case the error is
    // logged and an empty title is used.
    val titleName = try {
        documentState.documentUri.toFile().nameWithoutExtension
    } catch (e: Exception) {
        PdfLog.e("PSPDFKit.Document", e.localizedMessage)
        ""
    }

    // Keyed on Unit, so the callback is registered once while this composable stays in the
    // composition. The cast throws if the fragment is not a ComposePdfFragment.
    LaunchedEffect(Unit) {
        (documentState.fragment as ComposePdfFragment).setOnDocumentLoadedCallback {
            // Runs updateConfiguration in the remembered scope so that configurationState emits
            // menu state that reflects the loaded document.
            scope.launch { documentState.updateConfiguration() }
        }
    }

    // Recomputed only when the collected configuration changes. It holds the ids whose
    // show-as-action value is exactly SHOW_AS_ACTION_ALWAYS.
    val actionsIcons = remember(configuration) { mutableStateOf(getActionMenu(configuration)) }

    // Anchors the overflow menu at the toolbar's end
    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.TopEnd) {
        // wrapContentSize with TopEnd places the dropdown's anchor at the toolbar's end, so the
        // menu opens near the overflow button.
        Box(modifier = Modifier.fillMaxWidth().wrapContentSize(Alignment.TopEnd)) {
            DropDownBox(expanded, { expanded = false }, style, configuration) {
                // Selecting an item closes the menu before the id is forwarded to the fragment.
                expanded = false
                documentState.fragment.implementation.onOptionsItemSelectedById(it)
            }
        }
    }

    TopAppBar(
        title = {
            if (title != null) {
                title(titleName)
            } else if (context.resources.getBoolean(R.bool.pspdf__display_document_title_in_actionbar)) {
                Text(text = titleName, color = Color(style.textColor))
            }
        },
        navigationIcon = { navigationIcon(Color(configuration.menuItemIconTint)) },
        actions = {
        // Display the action items in the app bar
        actionsIcons.value.forEach {

            // Disabled items are still drawn, but clicks on them are ignored.
            IconButton(onClick = {
                if (configuration.isMenuItemEnabled(it)) {
                    documentState.fragment.implementation.onOptionsItemSelectedById(it)
                }
            }) {
                // copy replaces the tint colour's alpha with the configured item alpha rather than
                // multiplying the two.
                Icon(
                    painter = painterResource(id = configuration.getMenuItemIconId(it)),
                    contentDescription = configuration.getMenuItemTitle(it),
                    tint = Color(configuration.getMenuItemIconTint(it)).copy(alpha = configuration.getMenuItemIconAlpha(it))
                )
            }
        }

        actions(Color(configuration.menuItemIconTint))
        // Display other icons in menu
        IconButton(onClick = { expanded = !expanded }) {
            // This button only flips expanded; the dropdown's content is decided by getHiddenMenu.
            Icon(
                painter = painterResource(id = R.drawable.pspdf__ic_more),
                contentDescription = "More",
                tint = Color(style.textColor)
            )
        }
    },
        backgroundColor = Color(style.backgroundColor),
    )
}

@Composable
private fun DropDownBox(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    style: MainToolbarStyle,
    configuration: PdfActivityMenuConfiguration,
    onClick: (Int) -> Unit
) {
    val context = LocalContext.current
    // Resolves colorBackground from the toolbar's popup theme, with the white colour resource
    // passed as the default.
    val color = ThemeUtils.getThemeColor(
        ContextThemeWrapper(context, style.popupTheme),
        android.R.attr.colorBackground,
        R.color.pspdf__color_white,
    )

    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest,
        modifier = Modifier.background(Color(color))
    ) {
        getHiddenMenu(configuration).forEach { itemId ->
            DropdownMenuItem(onClick = { if (configuration.isMenuItemEnabled(itemId)) onClick(itemId) }) {
                Image(
                    painter = painterResource(id = configuration.getMenuItemIconId(itemId)),
                    contentDescription = configuration.getMenuItemTitle(itemId),
                    alpha = configuration.getMenuItemIconAlpha(itemId),
                    colorFilter = ColorFilter.tint(Color(configuration.getMenuItemIconTint(itemId)))
                )
                Spacer(modifier = Modifier.width(8.dp))
                // A null title is shown as empty text.
                Text(text = configuration.getMenuItemTitle(itemId) ?: "", color = Color(style.textColor))
            }
        }
    }
}

/**
 * The predicates here and in getHiddenMenu are exact complements, so each id in defaultMenuItemIds
 * lands in exactly one list and keeps its original order.
 */
private fun getActionMenu(configuration: PdfActivityMenuConfiguration): List<Int> {
    return configuration.defaultMenuItemIds.filter {
        configuration.getShowAsAction(it) == SHOW_AS_ACTION_ALWAYS
    }
}

/**
 * Any show-as-action value other than SHOW_AS_ACTION_ALWAYS sends the item to the overflow menu.
 */
private fun getHiddenMenu(configuration: PdfActivityMenuConfiguration): List<Int> {
    return configuration.defaultMenuItemIds.filter {
        configuration.getShowAsAction(it) != SHOW_AS_ACTION_ALWAYS
    }
}
