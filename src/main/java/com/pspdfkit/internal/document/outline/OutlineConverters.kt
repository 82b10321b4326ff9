/*
 * Turns a flatbuffer-encoded outline tree into a list of `OutlineElement` objects. `parseOutline`
 * wraps the bytes, reads the root element and returns its converted children as the top-level
 * entries. The private `parse` extension converts one node and then calls itself for each child,
 * so the result mirrors the source nesting. A node without a title is dropped together with its
 * whole subtree, because callers skip null results.
 */
package com.pspdfkit.internal.document.outline

import android.graphics.Color
import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ActionType
import com.pspdfkit.annotations.actions.GoToAction
import com.pspdfkit.document.OutlineElement
import com.pspdfkit.internal.annotations.actions.flatbuffers.ActionFlatbufferConverters
import com.pspdfkit.internal.model.InternalPdfDocument
import java.nio.ByteBuffer
import com.pspdfkit.internal.fbs.OutlineElement as FbsOutlineElement

internal fun parseOutline(document: InternalPdfDocument, data: ByteArray?): List<OutlineElement> {
    val list = mutableListOf<OutlineElement>()
    // Null or empty input gives an empty list rather than null.
    if (data == null || data.isEmpty()) return list
    val buffer = ByteBuffer.wrap(data)
    val rootOutlineElement = FbsOutlineElement.getRootAsOutlineElement(buffer)
    // The root only serves as a container and is never returned itself.
    if (rootOutlineElement == null || rootOutlineElement.childrenLength() <= 0) return list
    for (i in 0 until rootOutlineElement.childrenLength()) {
        val outlineElement = rootOutlineElement.children(i).parse(document)
        if (outlineElement != null) {
            list.add(outlineElement)
        }
    }
    return list
}

private fun FbsOutlineElement.parse(document: InternalPdfDocument): OutlineElement? {
    // A missing title returns null, which discards this node and all of its descendants.
    val title: String = title() ?: return null
    val builder = OutlineElement.Builder(title)
        .setExpanded(isExpanded)
        .setColor(color()?.aarrggbb()?.toInt() ?: Color.BLACK)
        .setStyle(
            // Style flags: 1 = bold, 2 = italic.
            when {
                // The flags combine as 1 or 2, so both set gives 3.
                isBoldStyle && isItalicStyle -> 3
                isBoldStyle -> 1
                isItalicStyle -> 2
                else -> 0
            }
        )
    val fbsAction = action()
    val action: Action? = fbsAction?.let { ActionFlatbufferConverters.toAction(it) }
    // The action is set whenever the source has one, even if conversion yielded null.
    if (fbsAction != null) {
        builder.setAction(action)
    }
    if (action != null && action.type == ActionType.GOTO && action is GoToAction) {
        val goTo = action as GoToAction
        // Only go-to actions get a page label, taken from the target page index.
        val pageLabel = document.getPageLabel(goTo.pageIndex, false)
        builder.setPageLabel(pageLabel)
    }
    val children: MutableList<OutlineElement>
    if (childrenLength() == 0) {
        children = mutableListOf()
    } else {
        children = mutableListOf()
        // The recursion depth equals the outline's nesting depth.
        for (i in 0 until childrenLength()) {
            val outlineElement = this.children(i).parse(document)
            if (outlineElement != null) {
                children.add(outlineElement)
            }
        }
    }
    builder.setChildren(children)
    return builder.build()
}
