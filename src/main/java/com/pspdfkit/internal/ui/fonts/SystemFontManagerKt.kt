/*
 * Derives font names from file names and picks a Typeface for a free-text annotation. The default
 * annotation font's typeface is returned whenever the annotation, its font name or a matching font
 * is missing. A name equal to the font's own name uses that font's default typeface. Otherwise a
 * file with a matching base name is loaded on an IO scheduler.
 */
package com.pspdfkit.internal.ui.fonts

import android.graphics.Typeface
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.utilities.RxJavaUtils
import io.reactivex.rxjava3.core.Maybe
import java.io.File

internal fun getFontFamilyName(file: File): String {
    // For "Roboto-Bold.ttf" this gives "Roboto"; a name without "-" is returned whole.
    return getFontName(file).substringBefore("-")
}

internal fun getFontName(file: File): String {
    return file.nameWithoutExtension
}

fun SystemFontManager.resolveTypefaceForAnnotation(annotation: FreeTextAnnotation?): Maybe<Typeface> {
    // Empty when the default font has no default typeface.
    val defaultTypeface: Maybe<Typeface> = defaultAnnotationFont
        .flatMapMaybe { RxJavaUtils.maybeOfNullable(it.defaultTypeface) }
    if (annotation == null) {
        return defaultTypeface
    }

    val annotationFontName = annotation.fontName
    if (annotationFontName == null) {
        return defaultTypeface
    }

    val font = getFontByName(annotationFontName)
    if (font == null) {
        return defaultTypeface
    }

    if (font.name == annotationFontName) {
        // Falls back to the default typeface if this font has none.
        return RxJavaUtils.maybeOfNullable(font.defaultTypeface).switchIfEmpty(defaultTypeface)
    } else {
        // The requested name refers to a single style file within the font family.
        val file: File? = font.fontFiles.firstOrNull { getFontName(it) == annotation.fontName }
        return if (file != null) {
            // The file is read only on subscription, off the calling thread.
            Maybe.fromCallable<Typeface> { Typeface.createFromFile(file) }
                .subscribeOn(Modules.getThreading().getIoScheduler(5))
        } else {
            defaultTypeface
        }
    }
}
