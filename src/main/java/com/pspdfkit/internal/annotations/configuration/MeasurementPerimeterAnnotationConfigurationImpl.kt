/*
 * Gives a prepared properties map the MeasurementPerimeterAnnotationConfiguration interface,
 * reading values via the inherited AnnotationConfigurationAccessors getters.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.MeasurementPerimeterAnnotationConfiguration

internal class MeasurementPerimeterAnnotationConfigurationImpl  constructor(properties: AnnotationConfigurationMap) : AnnotationConfigurationAccessors(properties), MeasurementPerimeterAnnotationConfiguration
