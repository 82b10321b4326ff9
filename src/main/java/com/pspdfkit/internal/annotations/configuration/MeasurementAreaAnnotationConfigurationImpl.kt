/*
 * Wraps a prepared properties map as a MeasurementAreaAnnotationConfiguration, reading it through
 * the AnnotationConfigurationAccessors getters.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.MeasurementAreaAnnotationConfiguration

internal class MeasurementAreaAnnotationConfigurationImpl  constructor(properties: AnnotationConfigurationMap) : AnnotationConfigurationAccessors(properties), MeasurementAreaAnnotationConfiguration
