package com.pspdfkit.jetpack.compose.utilities

/** Marks the Compose API, which may still change. */
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
public annotation class ExperimentalPSPDFKitApi
