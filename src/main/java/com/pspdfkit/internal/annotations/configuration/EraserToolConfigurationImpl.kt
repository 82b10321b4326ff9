package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.EraserToolConfiguration

/** Read-only view over the eraser's properties map. */
internal class EraserToolConfigurationImpl(properties: AnnotationConfigurationMap) : AnnotationConfigurationAccessors(properties), EraserToolConfiguration
