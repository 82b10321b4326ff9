package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.FreeTextAnnotationConfiguration

/** Read-only view over the free text properties map. */
internal class FreeTextAnnotationConfigurationImpl(properties: AnnotationConfigurationMap) : AnnotationConfigurationAccessors(properties), FreeTextAnnotationConfiguration
