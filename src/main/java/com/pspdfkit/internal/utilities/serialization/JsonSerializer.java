/*
 * Declares both directions of the conversion between one type and JSONObject, so values can be
 * stored and restored with the same serializer.
 */
package com.pspdfkit.internal.utilities.serialization;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/** Converts objects of a type to and from JSON; null gives null both ways. */
public interface JsonSerializer<T> {
    @Nullable
    JSONObject serialize(@Nullable T object);

    @Nullable
    T deserialize(@Nullable JSONObject json);
}
