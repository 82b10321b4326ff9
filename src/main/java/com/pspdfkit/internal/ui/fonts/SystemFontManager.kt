package com.pspdfkit.internal.ui.fonts

import android.graphics.Typeface
import com.pspdfkit.internal.fonts.InternalFont
import com.pspdfkit.ui.fonts.Font
import io.reactivex.rxjava3.core.Single
import java.io.File

/**
 * The fonts of the system and the app, read from the given font file paths (or folders of font
 * files) and grouped into families by file name ("Roboto-Bold.ttf" is a face of "Roboto").
 */
class SystemFontManager(fontPaths: List<String>) {

    private val fonts: Map<String, Font> by lazy {
        fontPaths.flatMap { path -> File(path).let { if (it.isDirectory) it.listFiles()?.toList().orEmpty() else listOf(it) } }
            .filter { it.isFile && it.extension.lowercase() in FONT_EXTENSIONS }
            .groupBy { getFontFamilyName(it) }
            .mapValues { (family, files) ->
                val regular = files.firstOrNull { getFontName(it) == family || getFontName(it).endsWith("-Regular") } ?: files.first()
                Font(family, files, runCatching { Typeface.createFromFile(regular) }.getOrNull())
            }
    }

    /** The font that new annotations are set in: Helvetica. */
    val defaultAnnotationFont: Single<Font> = Single.fromCallable<Font> { getFontByName(InternalFont.Helvetica.name) ?: InternalFont.Helvetica }

    /** The family of the given name, or the family holding a face of that name. */
    fun getFontByName(name: String?): Font? = if (name == null) null else
        fonts[name] ?: fonts.values.firstOrNull { font -> font.fontFiles.any { getFontName(it) == name } }

    /** The family holding the given font file. */
    fun getFontByFileName(path: String): Font? = File(path).let { file -> fonts.values.firstOrNull { file in it.fontFiles } }

    companion object {
        private val FONT_EXTENSIONS = setOf("ttf", "otf", "ttc")

        /** Symbol and emoji families, which can't show ordinary text. */
        @JvmStatic
        fun isBlacklistedFont(family: String): Boolean =
            family.contains("Emoji", ignoreCase = true) || family.contains("Symbol", ignoreCase = true)
    }
}
