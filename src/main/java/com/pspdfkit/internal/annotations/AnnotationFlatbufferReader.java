/*
 * Copies every property of an engine AnnotationProperties table into a property map, decoding each
 * value by its kind.
 */
package com.pspdfkit.internal.annotations;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.fbs.AnnotationProperties;
import com.pspdfkit.internal.fbs.Property;

/** Reads the properties that the engine sent into a property map. */
final class AnnotationFlatbufferReader {
    @NonNull private final AnnotationProperties properties;

    private AnnotationFlatbufferReader(@NonNull AnnotationProperties properties) {
        this.properties = properties;
    }

    @NonNull
    static AnnotationFlatbufferReader readFrom(@NonNull AnnotationProperties properties) {
        return new AnnotationFlatbufferReader(properties);
    }

    void writeTo(@NonNull AnnotationPropertyMap map) {
        // One Property accessor is reused for every entry; properties(property, i) repoints it to
        // entry i, and map.put lets a later entry with the same key win.
        Property property = new Property();
        for (int i = 0; i < properties.propertiesLength(); i++) {
            properties.properties(property, i);
            map.put(property.key(), AnnotationPropertyCodec.decode(property));
        }
    }
}
