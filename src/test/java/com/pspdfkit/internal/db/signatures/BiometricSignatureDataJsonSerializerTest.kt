/*
 * Checks that BiometricSignatureDataJsonSerializer turns BiometricSignatureData into a JSONObject
 * and back. One test round-trips every field through JSON text. The other checks that unset fields
 * are left out of the JSON and read back as null, and that a value of the wrong type makes
 * deserialize throw.
 */
package com.pspdfkit.internal.db.signatures

import com.pspdfkit.signatures.BiometricSignatureData
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BiometricSignatureDataJsonSerializerTest {
    private val serializer = BiometricSignatureDataJsonSerializer()

    @Test
    fun biometricDataRoundTripsThroughJson() {
        val data = BiometricSignatureData.Builder()
            .setPressurePoints(listOf(0.1f, 0.75f))
            .setTimePoints(listOf(0L, 4_000_000_000L))
            .setTouchRadius(2.5f)
            .setInputMethod(BiometricSignatureData.InputMethod.STYLUS)
            .build()

        // Printing the JSON and parsing it again checks that the values survive as text.
        // 4_000_000_000 is above Int's range, so time points must be read as longs.
        val read = serializer.deserialize(JSONObject(serializer.serialize(data).toString()))!!

        assertEquals(listOf(0.1f, 0.75f), read.pressurePoints)
        assertEquals(listOf(0L, 4_000_000_000L), read.timePoints)
        assertEquals(2.5f, read.touchRadius)
        assertEquals(BiometricSignatureData.InputMethod.STYLUS, read.inputMethod)
    }

    @Test
    fun missingValuesStayUnsetAndMalformedOnesFail() {
        val json = serializer.serialize(BiometricSignatureData.Builder().setTimePoints(listOf(7L)).build())!!
        assertEquals(setOf("timePoints"), json.keys().asSequence().toSet())
        val read = serializer.deserialize(json)!!
        assertNull(read.pressurePoints)
        assertNull(read.inputMethod)
        assertNull(read.touchRadius)

        // A number where a list belongs fails as a RuntimeException whose cause is the
        // JSONException.
        val failure = assertThrows(RuntimeException::class.java) { serializer.deserialize(JSONObject("""{"pressurePoints": 3}""")) }
        assertTrue(failure.cause is JSONException)
    }
}
