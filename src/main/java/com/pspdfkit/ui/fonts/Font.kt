/*
 * Describes a font by name, files and optional typeface, but equality and hashing use the name
 * alone.
 */
package com.pspdfkit.ui.fonts

import android.graphics.Typeface
import java.io.File

/** A font family that annotations and text can be set in: its [name], its files and its regular typeface. */
open class Font @JvmOverloads constructor(
    val name: String,
    val fontFiles: List<File> = emptyList(),
    val defaultTypeface: Typeface? = null,
) {
    /**
     * Lets Java callers give a typeface without any files.
     */
    constructor(name: String, defaultTypeface: Typeface) : this(name, emptyList(), defaultTypeface)

    /**
     * Fonts with the same name are equal even when their files or typefaces differ.
     */
    override fun equals(other: Any?) = other is Font && other.name == name

    override fun hashCode() = name.hashCode()

    override fun toString() = "Font($name)"
}
