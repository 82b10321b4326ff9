/*
 * Asserts that every feature check returned by Modules.getFeatures() answers false under the
 * licence this test environment runs with, even though the configuration enables everything. Each
 * check is given the same default-built configuration, and the document-aware checks also get a
 * test document. A refusal can therefore only come from the licence, not from the settings.
 */
package com.pspdfkit.internal.utilities

import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.testDocument
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeaturesTest {
    @Test
    fun theStandInLicenceRefusesEveryGatedFeatureThoughTheConfigurationAllowsIt() {
        val features = Modules.getFeatures()
        // No builder changes are made, so the test relies on the defaults enabling these features.
        val everythingOn = PdfConfiguration.Builder().build()
        val document = testDocument()

        assertFalse(features.canEditAnnotationsAndIsEnabled(everythingOn))
        assertFalse(features.canEditAnnotationsAndIsEnabled(everythingOn, document))
        assertFalse(features.canEditAnnotationType(everythingOn, AnnotationType.INK))
        for (tool in listOf(AnnotationTool.NONE, AnnotationTool.INK, AnnotationTool.ERASER, AnnotationTool.SIGNATURE,
            AnnotationTool.MEASUREMENT_DISTANCE, AnnotationTool.MEASUREMENT_SCALE_CALIBRATION)) {
            // The tool's name is the failure message, so a failure names the tool that
            // unexpectedly passed.
            assertFalse(tool.name, features.canUseAnnotationTool(everythingOn, tool))
        }
        assertFalse(features.hasFormsLicenseAndIsEnabled(everythingOn, document))
        assertFalse(features.hasContentEditingLicenseAndIsEnabled(everythingOn))
        assertFalse(features.hasMeasurementsLicenseAndIsEnabled(everythingOn))
        assertFalse(features.hasAnnotationRepliesLicenseAndIsEnabled(everythingOn))
        assertFalse(features.isElectronicSignaturesAvailable())
        assertFalse(features.hasElectronicSignaturesButNotAnnotations())
    }
}
