/*
 * Exposes a built properties map, including its stamp picker items, as a
 * StampAnnotationConfiguration through AnnotationConfigurationAccessors.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.StampAnnotationConfiguration

internal class StampAnnotationConfigurationImpl  constructor(properties: AnnotationConfigurationMap) : AnnotationConfigurationAccessors(properties), StampAnnotationConfiguration
