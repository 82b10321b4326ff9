/*
 * Presents a built properties map as a MarkupAnnotationConfiguration via the common
 * AnnotationConfigurationAccessors getters.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.MarkupAnnotationConfiguration

internal class MarkupAnnotationConfigurationImpl  constructor(properties: AnnotationConfigurationMap) : AnnotationConfigurationAccessors(properties), MarkupAnnotationConfiguration
