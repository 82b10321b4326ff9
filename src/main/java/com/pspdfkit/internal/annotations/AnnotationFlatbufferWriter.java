/*
 * Turns the dirty keys of a property map into two AnnotationProperties tables in a
 * FlatBufferBuilder. One table holds the encoded values of keys that still have a value, and the
 * other lists the keys no longer in the map. Each method returns its table's offset, and the
 * caller finishes the buffer.
 */
package com.pspdfkit.internal.annotations;

import androidx.annotation.NonNull;

import com.google.flatbuffers.FlatBufferBuilder;
import com.pspdfkit.internal.fbs.AnnotationProperties;

import java.util.ArrayList;
import java.util.List;

/** Writes the changed (dirty) properties of a property map for the engine. */
final class AnnotationFlatbufferWriter {
    @NonNull private final AnnotationPropertyMap properties;

    private AnnotationFlatbufferWriter(@NonNull AnnotationPropertyMap properties) {
        this.properties = properties;
    }

    @NonNull
    static AnnotationFlatbufferWriter readFrom(@NonNull AnnotationPropertyMap properties) {
        return new AnnotationFlatbufferWriter(properties);
    }

    /** The dirty properties that hold a value. */
    int writeUpdatedPropertiesTo(@NonNull FlatBufferBuilder builder) {
        List<Integer> offsets = new ArrayList<>();
        for (Integer key : properties.getDirtyFields()) {
            Object value = properties.get(key, Object.class);
            // A null value is skipped here; a key that is gone from the map shows up in
            // writeDeletedPropertiesTo instead.
            if (value != null) offsets.add(AnnotationPropertyCodec.encode(builder, key, value));
        }
        int[] array = new int[offsets.size()];
        for (int i = 0; i < array.length; i++) array[i] = offsets.get(i);
        // The property tables are built before their vector, and the vector before the outer
        // table, as FlatBuffers requires; the 0 leaves the deleted vector absent.
        return AnnotationProperties.createAnnotationProperties(builder, AnnotationProperties.createPropertiesVector(builder, array), 0);
    }

    /** The keys of the dirty properties that were removed. */
    int writeDeletedPropertiesTo(@NonNull FlatBufferBuilder builder) {
        List<Integer> deleted = new ArrayList<>();
        for (Integer key : properties.getDirtyFields()) {
            if (!properties.containsKey(key)) deleted.add(key);
        }
        int[] array = new int[deleted.size()];
        for (int i = 0; i < array.length; i++) array[i] = deleted.get(i);
        return AnnotationProperties.createAnnotationProperties(builder, 0, AnnotationProperties.createDeletedVector(builder, array));
    }
}
