/*
 * Exposes a prepared properties map as a RedactionAnnotationConfiguration, with reads served by
 * the AnnotationConfigurationAccessors base.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.RedactionAnnotationConfiguration

internal class RedactionAnnotationConfigurationImpl  constructor(properties: AnnotationConfigurationMap) : AnnotationConfigurationAccessors(properties), RedactionAnnotationConfiguration
