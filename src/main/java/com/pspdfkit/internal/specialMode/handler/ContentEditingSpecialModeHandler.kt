package com.pspdfkit.internal.specialMode.handler

import com.pspdfkit.internal.contentediting.ContentEditor
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import com.pspdfkit.ui.PdfFragment

/**
 * The special mode in which the text of the pages is edited: the pages' content-editing handlers send
 * their commands through this handler's content editor of the document.
 */
internal class ContentEditingSpecialModeHandler(
    private val contentEditor: ContentEditor,
    override val fragment: PdfFragment,
    onEditRecordedListener: OnEditRecordedListener,
) : SpecialModeHandler(fragment.requireContext(), fragment, onEditRecordedListener), ContentEditor by contentEditor
