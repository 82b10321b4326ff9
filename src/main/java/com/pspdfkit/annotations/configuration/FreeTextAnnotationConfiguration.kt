package com.pspdfkit.annotations.configuration

/** The configuration of the free text tools. */
interface FreeTextAnnotationConfiguration : AnnotationConfiguration, AnnotationTextResizingConfiguration
