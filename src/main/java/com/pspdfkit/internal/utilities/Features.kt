package com.pspdfkit.internal.utilities

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.annotations.AnnotationReplyFeatures
import com.pspdfkit.document.DocumentPermissions
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.annotations.shapedetector.ShapeDetector
import com.pspdfkit.internal.audio.recording.canRecordAudio
import com.pspdfkit.internal.jni.NativeLicense
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.internal.jni.NativeSignatureFeatureAvailability
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import java.util.EnumSet

/**
 * Methods and utilities used to query common feature availability of the SDK.
 */
internal open class Features {

    /** Caches the results of queries for license-based features. */
    private var licenseCache: MutableMap<NativeLicenseFeatures, Boolean?> = mutableMapOf()

    /**
     * Retrieves whether or not we can record a viable audio track for annotations of type [AnnotationType.SOUND].
     */
    private fun canRecordAudio(): Boolean = canRecordAudio(ApplicationContextProvider.applicationContext)

    /**
     * Returns true if given [annotation] is editable using given [configuration].
     */
    @Synchronized
    open fun canEditAnnotation(configuration: PdfConfiguration, annotation: Annotation): Boolean = canEditAnnotationWithLicense(annotation) &&
        canEditAnnotationType(configuration, annotation.type)

    /**
     * Returns true if given [annotationType] is editable using given [configuration] and the current license.
     */
    @Synchronized
    open fun canEditAnnotationType(configuration: PdfConfiguration, annotationType: AnnotationType): Boolean {
        if (!canEditAnnotationsAndIsEnabled(configuration)) return false

        // Redaction needs its own license feature, even if the configuration lists REDACT as
        // editable.
        if (annotationType == AnnotationType.REDACT && !hasLicenseFeature(NativeLicenseFeatures.REDACTION)) return false

        // Check if the annotation type should be editable based on the configuration.
        val editableAnnotationTypes = configuration.editableAnnotationTypes
        // An empty editableAnnotationTypes set means every type is editable, not none.
        return editableAnnotationTypes.isEmpty() || editableAnnotationTypes.contains(annotationType)
    }

    /** Returns `true` if the license allows editing of the given annotation. */
    @Synchronized
    open fun canEditAnnotationWithLicense(annotation: Annotation): Boolean { return if (hasLicenseFeature(NativeLicenseFeatures.ANNOTATION_EDITING)) {
        // With annotation editing licensed, measurement and redaction annotations still need their
        // own license features.
        if (annotation.isMeasurement && !hasLicenseFeature(NativeLicenseFeatures.MEASUREMENT_TOOLS)) return false
        if (annotation.type == AnnotationType.REDACT && !hasLicenseFeature(NativeLicenseFeatures.REDACTION)) return false
        true
    } else if (annotation.isSignature) {
        hasLicenseFeature(NativeLicenseFeatures.ELECTRONIC_SIGNATURES)
    } else {
        false
    } }

    /**
     * Checks whether a user can edit Annotations or Signatures and whether such editing is enabled in PdfConfiguration.
     */
    @Synchronized
    open fun canEditAnnotationsAndIsEnabled(configuration: PdfConfiguration): Boolean {
        return canEditAnnotationsOrSignaturesWithLicense() && configuration.isAnnotationEditingEnabled
    }

    /**
     * Checks whether a user can edit Annotations or Signatures in the given document, the document allows it and
     * is not read-only, and such editing is enabled in PdfConfiguration.
     */
    @Synchronized
    fun canEditAnnotationsAndIsEnabled(configuration: PdfConfiguration, document: PdfDocument?): Boolean {
        // A document that is not an InternalPdfDocument yields false, because its read-only state
        // cannot be checked.
        val documentImpl = document as? InternalPdfDocument
        return document != null && document.hasPermission(DocumentPermissions.ANNOTATIONS_AND_FORMS) &&
            documentImpl != null && !documentImpl.isReadOnly && canEditAnnotationsAndIsEnabled(configuration)
    }

    /**
     * Checks if a user can edit Annotations or Signatures with the current license
     */
    @Synchronized
    open fun canEditAnnotationsOrSignaturesWithLicense(): Boolean {
        // Either feature alone is enough, so a license with only electronic signatures still
        // passes this general editing gate.
        return hasLicenseFeature(NativeLicenseFeatures.ANNOTATION_EDITING) || hasLicenseFeature(
            NativeLicenseFeatures.ELECTRONIC_SIGNATURES
        )
    }

    /**
     * Checks if a user can use a specific annotation tool with the current license and [PdfConfiguration].
     */
    fun canUseAnnotationTool(configuration: PdfConfiguration, annotationTool: AnnotationTool): Boolean {
        // Even NONE is refused when editing is unlicensed or disabled in the configuration.
        if (!canEditAnnotationsAndIsEnabled(configuration)) return false
        if (annotationTool == AnnotationTool.NONE) return true

        val editableAnnotationTypes = configuration.editableAnnotationTypes
        val enabledAnnotationTools = configuration.enabledAnnotationTools
        val annotationType = annotationTool.toAnnotationType()
        // As with editable types, an empty enabledAnnotationTools set allows every tool.
        val toolAllowedByConfig = enabledAnnotationTools.isEmpty() || enabledAnnotationTools.contains(annotationTool)

        // If ERASER is allowed by the configuration, we assume it is usable.
        if (annotationTool == AnnotationTool.ERASER) return toolAllowedByConfig

        // If ANNOTATION_MULTI_SELECTION is allowed by the configuration, we assume it is usable.
        if (annotationTool == AnnotationTool.ANNOTATION_MULTI_SELECTION) return toolAllowedByConfig

        // Signatures are checked before the editable-types filter, so they depend only on
        // signature availability and the enabled-tools list.
        if (annotationTool == AnnotationTool.SIGNATURE) {
            return isElectronicSignaturesAvailable() && toolAllowedByConfig
        }

        // Check if the annotation type should be editable based on the configuration.
        if (editableAnnotationTypes.isNotEmpty() && !editableAnnotationTypes.contains(annotationType)) {
            return false
        }

        return when (annotationTool) {
            AnnotationTool.REDACTION -> toolAllowedByConfig && hasLicenseFeature(NativeLicenseFeatures.REDACTION)
            // Magic ink also needs shape detection to be supported.
            AnnotationTool.MAGIC_INK -> toolAllowedByConfig && ShapeDetector.isSupported()
            // The sound tool also needs a viable audio recording path on the device.
            AnnotationTool.SOUND -> toolAllowedByConfig && canRecordAudio()
            AnnotationTool.MEASUREMENT_DISTANCE, AnnotationTool.MEASUREMENT_PERIMETER,
            AnnotationTool.MEASUREMENT_AREA_POLYGON, AnnotationTool.MEASUREMENT_AREA_ELLIPSE,
            AnnotationTool.MEASUREMENT_AREA_RECT -> toolAllowedByConfig && hasMeasurementsLicenseAndIsEnabled(
                configuration
            )
            // Scale calibration skips the enabled-tools check, so it stays usable whenever the
            // measurements license and configuration allow it, even if the tool is not listed in
            // enabledAnnotationTools.
            AnnotationTool.MEASUREMENT_SCALE_CALIBRATION -> hasMeasurementsLicenseAndIsEnabled(configuration)
            else -> toolAllowedByConfig
        }
    }

    /**
     * Checks if a user can use electronic signatures (legacy or new).
     */
    fun isElectronicSignaturesAvailable(): Boolean = electronicSignatureFeatureAvailability != NativeSignatureFeatureAvailability.NONE

    /**
     * Checks if a user can use legacy electronic signatures.
     */
    val isUsingLegacySignatures: Boolean
        get() = electronicSignatureFeatureAvailability == NativeSignatureFeatureAvailability.LEGACYSIGNATURES

    /**
     * Only the new electronic signatures count; legacy availability, including a forced downgrade,
     * yields false.
     */
    open val isElectronicSignatureComponentAvailable: Boolean
        @Synchronized get() = electronicSignatureFeatureAvailability == NativeSignatureFeatureAvailability.ELECTRONICSIGNATURES

    val electronicSignatureFeatureAvailability: NativeSignatureFeatureAvailability
        @Synchronized get() {
            // Not cached in licenseCache: the native license is queried on every read, so each
            // read reflects the current license and metadata flag.
            val availability = NativeLicense.license().signatureFeatureAvailability()
            // The metadata flag can only downgrade ELECTRONICSIGNATURES to LEGACYSIGNATURES; NONE
            // and LEGACYSIGNATURES are returned unchanged.
            return if (availability == NativeSignatureFeatureAvailability.ELECTRONICSIGNATURES &&
                Modules.getMetaData().forceLegacySignaturesFlag
            ) {
                NativeSignatureFeatureAvailability.LEGACYSIGNATURES
            } else {
                availability
            }
        }

    /**
     * Checks if a user can reply to annotations.
     */
    @Synchronized
    fun hasAnnotationRepliesLicenseAndIsEnabled(configuration: PdfConfiguration): Boolean {
        // Any reply setting other than DISABLED counts as enabled.
        return hasLicenseFeature(NativeLicenseFeatures.ANNOTATION_REPLIES) &&
            configuration.annotationReplyFeatures !== AnnotationReplyFeatures.DISABLED
    }

    /**
     * Checks if a user can edit annotations.
     */
    @Synchronized
    fun hasAnnotationsLicenseAndIsEnabled(configuration: PdfConfiguration): Boolean {
        return hasLicenseFeature(NativeLicenseFeatures.ANNOTATION_EDITING) && configuration.isAnnotationEditingEnabled
    }

    /**
     * Checks if a user can edit text blocks of a document with the current license.
     */
    fun hasContentEditingLicenseAndIsEnabled(configuration: PdfConfiguration): Boolean {
        return hasLicenseFeature(NativeLicenseFeatures.CONTENT_EDITING) && configuration.isContentEditingEnabled
    }

    /**
     * Checks if a user only has the feature for electronic signature with current license.
     */
    @Synchronized
    fun hasElectronicSignaturesButNotAnnotations(): Boolean {
        // True for legacy and new signatures alike, as long as annotation editing is not licensed.
        return !hasLicenseFeature(NativeLicenseFeatures.ANNOTATION_EDITING) && isElectronicSignaturesAvailable()
    }

    /**
     * Checks if a user can edit forms.
     */
    @Synchronized
    fun hasFormsLicenseAndIsEnabled(configuration: PdfConfiguration): Boolean {
        return hasLicenseFeature(NativeLicenseFeatures.ACRO_FORMS) && configuration.isFormEditingEnabled
    }

    /**
     * Checks if a user can edit forms for the specified document and the document is not read-only.
     */
    @Synchronized
    fun hasFormsLicenseAndIsEnabled(configuration: PdfConfiguration, document: PdfDocument?): Boolean {
        val documentImpl = document as? InternalPdfDocument
        // Either the annotations-and-forms permission or the fill-forms permission is enough here,
        // unlike annotation editing, which needs the former.
        return document != null && documentImpl != null && !documentImpl.isReadOnly &&
            (document.hasPermission(DocumentPermissions.ANNOTATIONS_AND_FORMS) || document.hasPermission(DocumentPermissions.FILL_FORMS)) &&
            hasFormsLicenseAndIsEnabled(configuration)
    }

    /**
     * Checks if a user has requested feature with the current license.
     *
     * @param feature The feature to query.
     * @return - `true` if the user's license supports the requested feature, `false` if not.
     */
    @Synchronized
    open fun hasLicenseFeature(feature: NativeLicenseFeatures): Boolean = licenseCache.getOrPut(feature) {
        // Each feature is queried alone as a one-element set, so the cache holds one answer per
        // feature. Entries stay until release() clears them, so a license change is not seen
        // before then.
        NativeLicense.license().supportsFeatures(EnumSet.of(feature))
    }!!

    /**
     * Checks if a user can create measurements with the current license configurations.
     */
    @Synchronized
    fun hasMeasurementsLicenseAndIsEnabled(configuration: PdfConfiguration): Boolean {
        return hasLicenseFeature(NativeLicenseFeatures.MEASUREMENT_TOOLS) && configuration.isMeasurementsEnabled
    }

    /**
     * Release all caches.
     */
    @Synchronized
    fun release() {
        // The next hasLicenseFeature call queries the native license again for each feature.
        licenseCache.clear()
    }
}
