/*
 * Reads JSON arrays into lists of floats or longs in the array's order, and wraps a list as a JSON
 * array.
 */
package com.pspdfkit.internal.utilities.serialization;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** Lists to and from JSON arrays. */
public final class JsonSerializationUtils {
    private JsonSerializationUtils() {}

    @NonNull
    public static List<Float> toFloatList(@NonNull JSONArray array) throws JSONException {
        List<Float> list = new ArrayList<>(array.length());
        // Each element is read as a double and narrowed to float; an element that can't be read as
        // a number throws JSONException, and no list is returned.
        for (int i = 0; i < array.length(); i++) list.add((float) array.getDouble(i));
        return list;
    }

    @NonNull
    public static List<Long> toLongList(@NonNull JSONArray array) throws JSONException {
        List<Long> list = new ArrayList<>(array.length());
        // getLong is used here, so the same rule holds: an element that can't be read as a number
        // ends the call with JSONException.
        for (int i = 0; i < array.length(); i++) list.add(array.getLong(i));
        return list;
    }

    /** The list as a JSON array, or null for null. */
    @Nullable
    public static JSONArray toJsonArray(@Nullable List<?> list) {
        // An empty list gives an empty array, while null gives null.
        return list == null ? null : new JSONArray(list);
    }
}
