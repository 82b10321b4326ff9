/*
 * Creates a redaction UI coordinator around the activity coordinator only when both constructor
 * flags are true.
 */
package com.pspdfkit.internal.ui.redaction

import com.pspdfkit.internal.ui.PdfActivityUserInterfaceCoordinator

internal class RedactionUiCoordinatorProvider(
    private val isRedactionUiEnabled: Boolean,
    private val hasRedactionLicenseFeature: Boolean
) {

    fun createCoordinator(pdfActivityUserInterfaceCoordinator: PdfActivityUserInterfaceCoordinator): RedactionUiCoordinator? {
        // If either flag is false, callers get null and must cope without a coordinator.
        return when (isRedactionUiEnabled && hasRedactionLicenseFeature) {
            true -> RedactionUiCoordinatorImpl(pdfActivityUserInterfaceCoordinator)
            else -> null
        }
    }
}
