package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/** The style the engine found at the cursor or at the start of the selection. */
@Serializable
internal class DetectedStyle(
    /** The style that text typed there gets. */
    val modificationsCharacterStyle: StyleInfo? = null,
)
