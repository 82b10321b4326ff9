/*
 * Exposes a prepared properties map as a NoteAnnotationConfiguration through the
 * AnnotationConfigurationAccessors getters.
 */
package com.pspdfkit.internal.annotations.configuration

import com.pspdfkit.annotations.configuration.NoteAnnotationConfiguration

internal class NoteAnnotationConfigurationImpl  constructor(properties: AnnotationConfigurationMap) : AnnotationConfigurationAccessors(properties), NoteAnnotationConfiguration
