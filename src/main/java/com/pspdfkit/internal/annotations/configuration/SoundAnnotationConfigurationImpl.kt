/*
 * Exposes a properties map as a SoundAnnotationConfiguration, reading values through the
 * AnnotationConfigurationAccessors getters.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.SoundAnnotationConfiguration

internal class SoundAnnotationConfigurationImpl constructor(
    properties: AnnotationConfigurationMap
) : AnnotationConfigurationAccessors(properties), SoundAnnotationConfiguration
