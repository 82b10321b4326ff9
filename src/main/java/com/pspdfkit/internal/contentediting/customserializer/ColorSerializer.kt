/*
 * Converts colors between Int and a '#'-prefixed six-digit hex string; deserialize keeps only the
 * last six characters and forces full alpha, and serialize drops the alpha byte.
 */
package com.pspdfkit.internal.contentediting.customserializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object ColorSerializer : KSerializer<Int> {
    const val PREFIX = '#'
    const val SUPPORTED_DIGITS = 6
    const val BASE = 16

    override val descriptor = PrimitiveSerialDescriptor("Color", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): Int {
        val hexColorCharacters = decoder.decodeString()
        // E.g. "#80112233" keeps "112233" and yields 0xFF112233, so any alpha digits in the input
        // are discarded.
        return hexColorCharacters.takeLast(SUPPORTED_DIGITS).toInt(radix = BASE).or(0xff000000.toInt())
    }

    /**
     * Output is always seven characters: 0x0000ABCD prints as "abcd" and is padded to "#00abcd".
     */
    override fun serialize(encoder: Encoder, value: Int) {
        // The color is printed unsigned so that the alpha bits never produce a minus sign.
        val hexValue = "$PREFIX${value.toUInt().toString(BASE).takeLast(SUPPORTED_DIGITS).padStart(SUPPORTED_DIGITS, '0')}"
        encoder.encodeString(hexValue)
    }
}
