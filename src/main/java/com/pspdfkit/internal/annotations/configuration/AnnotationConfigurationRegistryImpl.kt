/*
 * Maps each annotation tool to a single configuration, all built eagerly in the constructor by the
 * builder of the tool's kind. It answers lookups by tool, by annotation type and by supported
 * property. A lookup returns a configuration only when it is an instance of the requested class;
 * otherwise it returns null.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.configuration.AnnotationConfiguration
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant

/**
 * The default configuration of each tool that has a configuration builder, built once. A tool's
 * configuration is the same for all of its variants; tools without one support no property.
 */
internal class AnnotationConfigurationRegistryImpl(context: Context) : AnnotationConfigurationRegistry {
    /**
     * A tool put twice would keep its later value; each tool appears once below.
     */
    private val configurations: Map<AnnotationTool, AnnotationConfiguration> = buildMap {
        for (tool in listOf(AnnotationTool.HIGHLIGHT, AnnotationTool.STRIKEOUT, AnnotationTool.UNDERLINE, AnnotationTool.SQUIGGLY)) {
            put(tool, MarkupAnnotationConfigurationBuilder(context, tool).build())
        }
        for (tool in listOf(AnnotationTool.LINE, AnnotationTool.POLYLINE)) {
            put(tool, LineAnnotationConfigurationBuilder(context, tool).build())
        }
        for (tool in listOf(AnnotationTool.SQUARE, AnnotationTool.CIRCLE, AnnotationTool.POLYGON)) {
            put(tool, ShapeAnnotationConfigurationBuilder(context, tool).build())
        }
        for (tool in listOf(AnnotationTool.INK, AnnotationTool.MAGIC_INK)) {
            put(tool, InkAnnotationConfigurationBuilder(context, tool).build())
        }
        for (tool in listOf(AnnotationTool.FREETEXT, AnnotationTool.FREETEXT_CALLOUT)) {
            put(tool, FreeTextAnnotationConfigurationBuilder(context, tool).build())
        }
        put(AnnotationTool.ERASER, EraserToolConfigurationBuilder(context).build())
        put(AnnotationTool.NOTE, NoteAnnotationConfigurationBuilder(context).build())
        put(AnnotationTool.REDACTION, RedactionAnnotationConfigurationBuilder(context).build())
        put(AnnotationTool.STAMP, StampAnnotationConfigurationBuilder(context).build())
        put(AnnotationTool.SOUND, SoundAnnotationConfigurationBuilder().build())
        put(AnnotationTool.MEASUREMENT_DISTANCE, MeasurementDistanceAnnotationConfigurationBuilder(context).build())
        put(AnnotationTool.MEASUREMENT_PERIMETER, MeasurementPerimeterAnnotationConfigurationBuilder(context).build())
        // One configuration instance is shared by the three area tools, so a lookup for any of
        // them returns the same object.
        val area = MeasurementAreaAnnotationConfigurationBuilder(context).build()
        for (tool in listOf(AnnotationTool.MEASUREMENT_AREA_POLYGON, AnnotationTool.MEASUREMENT_AREA_ELLIPSE, AnnotationTool.MEASUREMENT_AREA_RECT)) {
            put(tool, area)
        }
    }

    /**
     * Null when the tool has no entry or its configuration is not an instance of type; toolVariant
     * is not consulted.
     */
    override fun <T : Any> get(annotationTool: AnnotationTool, toolVariant: AnnotationToolVariant, type: Class<T>): T? =
        configurations[annotationTool]?.takeIf { type.isInstance(it) }?.let { type.cast(it) }

    override fun <T : Any> get(annotationType: AnnotationType, type: Class<T>): T? {
        // If several configured tools map to the type, the one declared first in AnnotationTool
        // wins; if none does, the result is null. The default variant passed on is ignored by the
        // tool lookup anyway.
        val tool = AnnotationTool.values().firstOrNull { it.toAnnotationType() == annotationType && it in configurations } ?: return null
        return get(tool, AnnotationToolVariant.defaultVariant(), type)
    }

    /**
     * A tool with no configuration gives null here, which is not equal to true, so the answer is
     * false.
     */
    override fun isAnnotationPropertySupported(annotationTool: AnnotationTool, toolVariant: AnnotationToolVariant, property: AnnotationProperty): Boolean =
        configurations[annotationTool]?.supportedProperties?.contains(property) == true
}
