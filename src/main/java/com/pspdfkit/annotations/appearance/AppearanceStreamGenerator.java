/*
 * Contract for an app-supplied appearance source. Callers first ask whether the generator handles
 * a given annotation, and only then request the appearance-stream data for it, together with a set
 * of generation options. A null result from the second call means the generator has no data for
 * that annotation.
 */
package com.pspdfkit.annotations.appearance;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.providers.DataProvider;

import java.util.EnumSet;

/** Gives an annotation an appearance of the app's own, as PDF appearance-stream data. */
public interface AppearanceStreamGenerator {

    /** Options of the generation. */
    enum AppearanceStreamGenerationOptions {
        DONT_FLATTEN
    }

    /** Whether this generator draws the given annotation. */
    boolean shouldUseGeneratorForAnnotation(@NonNull Annotation annotation);

    /** The appearance-stream data for the annotation, or null when there is none. */
    @Nullable
    DataProvider getDataProviderForAnnotation(@NonNull Annotation annotation, @NonNull EnumSet<AppearanceStreamGenerationOptions> options);
}
