package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.InkAnnotationConfiguration

/** Read-only view over the ink properties map. */
internal class InkAnnotationConfigurationImpl(properties: AnnotationConfigurationMap) : AnnotationConfigurationAccessors(properties), InkAnnotationConfiguration
