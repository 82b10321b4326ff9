/*
 * Exposes a prepared properties map as a ShapeAnnotationConfiguration via the
 * AnnotationConfigurationAccessors getters.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.ShapeAnnotationConfiguration

internal class ShapeAnnotationConfigurationImpl  constructor(properties: AnnotationConfigurationMap) : AnnotationConfigurationAccessors(properties), ShapeAnnotationConfiguration
