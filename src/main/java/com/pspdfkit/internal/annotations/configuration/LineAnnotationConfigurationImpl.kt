/*
 * Exposes a finished properties map as a LineAnnotationConfiguration through the shared
 * AnnotationConfigurationAccessors getters.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.LineAnnotationConfiguration

internal class LineAnnotationConfigurationImpl  constructor(properties: AnnotationConfigurationMap) : AnnotationConfigurationAccessors(properties), LineAnnotationConfiguration
