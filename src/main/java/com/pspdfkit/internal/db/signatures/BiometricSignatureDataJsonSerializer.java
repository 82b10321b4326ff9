/*
 * Converts biometric signature data to and from a JSONObject with four keys: pressure points, time
 * points, input method and touch radius. Deserialization copies whichever of these keys are
 * present into a builder. JSON errors in either direction are logged and rethrown as unchecked
 * exceptions.
 */
package com.pspdfkit.internal.db.signatures;

import com.pspdfkit.internal.utilities.serialization.JsonSerializationUtils;
import com.pspdfkit.internal.utilities.serialization.JsonSerializer;
import com.pspdfkit.signatures.BiometricSignatureData;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.exceptions.Exceptions;

import org.json.JSONException;
import org.json.JSONObject;

public class BiometricSignatureDataJsonSerializer implements JsonSerializer<BiometricSignatureData> {

    private static final String KEY_PRESSURE_POINTS_LIST = "pressurePoints";
    private static final String KEY_TIME_POINTS_LIST = "timePoints";
    private static final String KEY_INPUT_METHOD = "inputMethod";
    private static final String KEY_TOUCH_RADIUS = "touchRadius";

    @Override
    public BiometricSignatureData deserialize(final JSONObject json) {
        // A null object yields null rather than an exception.
        if (json == null) return null;

        try {
            BiometricSignatureData.Builder builder = new BiometricSignatureData.Builder();
            // Each key is optional, and an absent one leaves that builder field unset.
            if (json.has(KEY_PRESSURE_POINTS_LIST)) {
                builder.setPressurePoints(JsonSerializationUtils.toFloatList(json.getJSONArray(KEY_PRESSURE_POINTS_LIST)));
            }
            if (json.has(KEY_TIME_POINTS_LIST)) {
                builder.setTimePoints(JsonSerializationUtils.toLongList(json.getJSONArray(KEY_TIME_POINTS_LIST)));
            }
            if (json.has(KEY_INPUT_METHOD)) {
                // The enum is stored by its constant name; an unrecognized name makes valueOf
                // throw IllegalArgumentException, which the catch below does not handle.
                builder.setInputMethod(BiometricSignatureData.InputMethod.valueOf(json.getString(KEY_INPUT_METHOD)));
            }
            if (json.has(KEY_TOUCH_RADIUS)) {
                // The radius is read as a JSON double and narrowed back to float.
                builder.setTouchRadius((float) json.getDouble(KEY_TOUCH_RADIUS));
            }
            return builder.build();
        } catch (JSONException e) {
            PdfLog.e("PSPDFKit.Signatures", e, "Error while deserializing biometric signature data.");
            // Exceptions.propagate wraps the checked JSONException in a RuntimeException, so
            // callers receive an unchecked exception.
            throw Exceptions.propagate(e);
        }
    }

    @Override
    public JSONObject serialize(final BiometricSignatureData object) {
        if (object == null) return null;

        JSONObject json = new JSONObject();
        try {
            json.put(KEY_PRESSURE_POINTS_LIST, JsonSerializationUtils.toJsonArray(object.getPressurePoints()));
            json.put(KEY_TIME_POINTS_LIST, JsonSerializationUtils.toJsonArray(object.getTimePoints()));
            // org.json removes the key when it is given null, so a missing input method leaves no
            // key and deserialize skips it.
            json.put(KEY_INPUT_METHOD, object.getInputMethod() != null ? object.getInputMethod().name() : null);
            json.put(KEY_TOUCH_RADIUS, object.getTouchRadius());
        } catch (JSONException e) {
            PdfLog.e("PSPDFKit.Signatures", e, "Error while serializing biometric signature data.");
            throw Exceptions.propagate(e);
        }
        return json;
    }
}
