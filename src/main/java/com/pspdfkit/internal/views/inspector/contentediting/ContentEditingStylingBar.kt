/*
 * Keeps a row of equal-width buttons, one per styling item, and a PropertyInspectorSheet over the
 * parent of the document view. show attaches both the first time and remembers the inline editor.
 * A button tap goes through toggle, which opens or closes one item. showPickers builds that item's
 * pickers anew from the editor's text block each time, so onStyleChanged only has to call it
 * again. hide drops the editor and the open item and detaches the bar, but only for the editor
 * last shown.
 */
package com.pspdfkit.internal.views.inspector.contentediting

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.pspdfkit.R
import com.pspdfkit.internal.specialMode.handler.ContentEditingSpecialModeHandler
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.internal.views.contentediting.ContentEditingEditText
import com.pspdfkit.internal.views.inspector.bottomsheet.PropertyInspectorSheet
import com.pspdfkit.internal.views.inspector.style.PropertyInspectorStyle
import com.pspdfkit.ui.special_mode.controller.ContentEditingStylingBarItem

/**
 * The styling bar of content editing: while a text block is edited, a bar at the bottom of the document offers its
 * styling items (font, size, colour, line spacing and alignment). A tapped item shows its pickers, made by
 * [ContentEditingInspectorFactory] for the style of the current selection, in a bottom sheet above the bar; they
 * format the selection (or the text typed next) and are made anew when the selection's style changes.
 */
internal class ContentEditingStylingBar(private val controller: ContentEditingSpecialModeHandler) {
    private val context = controller.fragment.requireContext()
    private val style = PropertyInspectorStyle.from(context)
    /**
     * Built at the first call of a pickers lambda, that is when an item is first opened.
     */
    private val factory by lazy { ContentEditingInspectorFactory(controller) }
    private var sheet: PropertyInspectorSheet? = null

    /** The inline editor of the block being edited. */
    private var editText: ContentEditingEditText? = null

    /** The item whose pickers are shown. */
    private var shownItem: Item? = null

    private class Item(val title: String, val pickers: (ContentEditingEditText) -> View)

    private fun item(item: ContentEditingStylingBarItem, pickers: (ContentEditingEditText) -> View) =
        Item(PresentationUtils.getTitleForContentEditingStylingSheet(context, item), pickers)

    /**
     * listOfNotNull drops the font item when takeIf turns it into null, so the bar has four
     * buttons with an empty face list and five otherwise, in this order.
     */
    private val items = listOfNotNull(
        // The engine offers font files only when it can write their fonts.
        item(ContentEditingStylingBarItem.FONT_NAME) { factory.getContentEditingFontPickerView(controller.faceList, it, it.textBlock.activeStyleForStylingBar) }
            .takeIf { controller.faceList.isNotEmpty() },
        item(ContentEditingStylingBarItem.FONT_SIZE) { factory.getContentEditingFontSizePickerView(it, it.textBlock.activeStyleForStylingBar) },
        item(ContentEditingStylingBarItem.FONT_COLOR) { factory.getContentEditingColorPicker(it, it.textBlock.activeStyleForStylingBar) },
        item(ContentEditingStylingBarItem.LINE_SPACING) { factory.getContentEditingLineSpacingPickerView(it, it.textBlock.state.lineSpacingFactor ?: 1f) },
        Item(LocalizationUtils.getString(context, R.string.pspdf__content_editing_alignment)) {
            factory.getContentEditingAlignmentPickerView(it, it.textBlock.state.alignment)
        },
    )

    /**
     * Each button has width 0 and weight 1, so the buttons share the bar's width equally: five
     * buttons on a 1000 px bar are 200 px each.
     */
    private val bar = LinearLayout(context).apply {
        id = R.id.pspdf__content_editing_styling_bar
        setBackgroundColor(style.backgroundColor)
        items.forEach { item ->
            addView(TextView(context).apply {
                text = item.title
                gravity = Gravity.CENTER
                setTextColor(style.textColor)
                setOnClickListener { toggle(item) }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        }
    }

    /** The block in [editText] is being edited: the bar is shown for it. */
    fun show(editText: ContentEditingEditText) {
        this.editText = editText
        // Without a document view, or with a parent that is no ViewGroup, the editor is still
        // remembered but nothing is shown.
        val parent = controller.fragment.internal.viewCoordinator.documentView?.parent as? ViewGroup ?: return
        // The bar is attached once; after hide detached it, the next show attaches it again and
        // makes a new sheet.
        if (bar.parent == null) {
            parent.addView(bar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, style.itemHeight, Gravity.BOTTOM))
            sheet = PropertyInspectorSheet(parent, style.itemHeight)
        }
        // Pickers appear only if an item is still open, e.g. when show comes for a new block with
        // no hide between; after hide none is open.
        showPickers()
    }

    /** The editing of the block in [editText] ended: the bar and its pickers are hidden. */
    fun hide(editText: ContentEditingEditText) {
        // A hide for an editor that a later show replaced is ignored, so it can't close the bar of
        // the block now edited.
        if (this.editText !== editText) return
        this.editText = null
        shownItem = null
        sheet?.hide()
        (bar.parent as? ViewGroup)?.removeView(bar)
    }

    /** The style of the selection changed: the pickers shown follow it. */
    fun onStyleChanged() = showPickers()

    private fun toggle(item: Item) {
        // Item has no equals, so this compares identity: a second tap on the same button closes
        // its pickers.
        if (shownItem == item) {
            shownItem = null
            sheet?.hide()
        } else {
            shownItem = item
            showPickers()
        }
    }

    private fun showPickers() {
        val item = shownItem ?: return
        val editText = editText ?: return
        // Each call makes a new picker view from the block's current state; the sheet gets a list
        // holding just that view.
        sheet?.show(listOf(item.pickers(editText)), item.title)
    }
}
