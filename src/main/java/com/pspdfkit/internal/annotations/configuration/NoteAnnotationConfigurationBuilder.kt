/*
 * Builds a NoteAnnotationConfiguration tied to AnnotationTool.NOTE, handing the base builder just
 * two AnnotationProperty values: COLOR and NOTE_ICON. build() runs prepareForBuild() on the base
 * builder's properties map and then wraps that map in NoteAnnotationConfigurationImpl.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.NoteAnnotationConfiguration
import com.pspdfkit.ui.special_mode.controller.AnnotationTool

internal class NoteAnnotationConfigurationBuilder  constructor(context: Context) :
    AnnotationConfigurationBuilderWithContext<NoteAnnotationConfiguration.Builder>(context, AnnotationTool.NOTE, AnnotationProperty.COLOR, AnnotationProperty.NOTE_ICON), NoteAnnotationConfiguration.Builder {
    /**
     * Builds the [com.pspdfkit.annotations.configuration.NoteAnnotationConfiguration].
     * @return A new configuration with settings currently active on this builder.
     */
    override fun build(): NoteAnnotationConfiguration {
        prepareForBuild()
        return NoteAnnotationConfigurationImpl(properties)
    }
}
