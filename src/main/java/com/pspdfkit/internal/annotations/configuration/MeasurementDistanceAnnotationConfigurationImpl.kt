/*
 * Exposes a prepared properties map as a MeasurementDistanceAnnotationConfiguration through the
 * getters inherited from AnnotationConfigurationAccessors.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.MeasurementDistanceAnnotationConfiguration

internal class MeasurementDistanceAnnotationConfigurationImpl  constructor(properties: AnnotationConfigurationMap) : AnnotationConfigurationAccessors(properties), MeasurementDistanceAnnotationConfiguration
