package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/** The style the engine found at the cursor or at the start of the selection. */
@Serializable
internal class DetectedStyle(
    /** The style that text typed there gets. */
    val modificationsCharacterStyle: StyleInfo? = null,
    /** The name of the font the text there is in when no font of that face is at hand, else null. */
    val modificationsCharacterStyleFaceMismatch: String? = null,
    /** The style of the selected text, when a selection is made. */
    val selectionStyleInfo: StyleInfo? = null,
)
