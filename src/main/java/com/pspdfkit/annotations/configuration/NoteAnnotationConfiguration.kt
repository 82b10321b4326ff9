/*
 * Gives the note tool only the base settings and a colour choice.
 */
package com.pspdfkit.annotations.configuration

/** The configuration of the note tool. */
interface NoteAnnotationConfiguration : AnnotationConfiguration, AnnotationColorConfiguration {
    interface Builder : AnnotationConfiguration.Builder {
        override fun build(): NoteAnnotationConfiguration
    }
}
