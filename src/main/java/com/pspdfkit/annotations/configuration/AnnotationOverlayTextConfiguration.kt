package com.pspdfkit.annotations.configuration

/** Marks a configuration whose annotations carry an overlay text (shown once or repeated). */
interface AnnotationOverlayTextConfiguration
