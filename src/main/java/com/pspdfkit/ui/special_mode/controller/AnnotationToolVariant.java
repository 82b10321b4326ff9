/*
 * Wraps one Preset as a value object. Instances come only from the two factories, and equality,
 * hashing and text all follow the preset. Two calls of fromPreset(Preset.PEN) therefore give equal
 * variants with the same hash, which work as map keys and print as PEN.
 */
package com.pspdfkit.ui.special_mode.controller;

import androidx.annotation.NonNull;

/** A variant of an annotation tool, such as a highlighter pen of the ink tool, with its own defaults. */
public final class AnnotationToolVariant {

    /** The variants that the SDK offers. */
    public enum Preset {
        DEFAULT,
        PEN,
        HIGHLIGHTER,
        ARROW,
        CLOUDY,
        DASHED
    }

    @NonNull private final Preset preset;

    private AnnotationToolVariant(@NonNull Preset preset) {
        this.preset = preset;
    }

    @NonNull
    public static AnnotationToolVariant defaultVariant() {
        return fromPreset(Preset.DEFAULT);
    }

    @NonNull
    public static AnnotationToolVariant fromPreset(@NonNull Preset preset) {
        return new AnnotationToolVariant(preset);
    }

    @Override
    public boolean equals(Object o) {
        // Null and objects of other classes fail the instanceof test and compare unequal.
        return o instanceof AnnotationToolVariant && ((AnnotationToolVariant) o).preset == preset;
    }

    @Override
    public int hashCode() {
        return preset.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return preset.name();
    }
}
