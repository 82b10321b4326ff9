package com.pspdfkit.initialization

/** What the SDK is started with: the licence key (null for none) and the paths of custom fonts. */
data class InitializationOptions @JvmOverloads constructor(
    val licenseKey: String? = null,
    val fontPaths: List<String> = emptyList(),
)
