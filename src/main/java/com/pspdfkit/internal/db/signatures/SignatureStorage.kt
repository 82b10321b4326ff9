/*
 * Stores saved signatures as one JSON array in a file under the app's files directory. Each entry
 * holds an ink or image signature and optional biometric data. Every operation reads the whole
 * file again. Adding or removing loads all entries into an insertion-ordered map, changes it and
 * rewrites the file, so nothing is cached in memory. Because signatures are map keys, saving one
 * equal to a stored signature replaces its biometric data in place.
 */
package com.pspdfkit.internal.db.signatures

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.util.Base64
import com.pspdfkit.internal.utilities.serialization.JsonSerializationUtils
import com.pspdfkit.signatures.BiometricSignatureData
import com.pspdfkit.signatures.Signature
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * The electronic signatures that the user saved, each with the biometric data of its drawing, kept in a JSON file
 * among the app's files, in the order they were saved.
 */
internal class SignatureStorage(context: Context) {
    private val file = File(context.filesDir, "pspdfkit/signatures.json")
    private val biometricDataSerializer = BiometricSignatureDataJsonSerializer()

    /** The saved signatures with their biometric data. */
    fun getSignatures(): Map<Signature, BiometricSignatureData?> {
        // A missing file gives an empty map; a file that is present but unreadable throws from
        // readText or JSONArray.
        if (!file.exists()) return emptyMap()
        val array = JSONArray(file.readText())
        return (0 until array.length()).map { array.getJSONObject(it) }.associate { json ->
            val signer = if (json.has(SIGNER)) json.getString(SIGNER) else null
            // An entry with a bitmap is an image signature, and its ink fields are then ignored;
            // any other entry is rebuilt from its ink lines.
            val signature = if (json.has(BITMAP)) {
                val png = Base64.decode(json.getString(BITMAP), Base64.NO_WRAP)
                Signature.createImageSignature(BitmapFactory.decodeByteArray(png, 0, png.size), signer)
            } else {
                // Each line is stored flat as x, y pairs: [1, 2, 3, 4] gives the points (1, 2) and
                // (3, 4).
                val lines = json.getJSONArray(LINES).let { lines ->
                    (0 until lines.length()).map { JsonSerializationUtils.toFloatList(lines.getJSONArray(it)).chunked(2) { (x, y) -> PointF(x, y) } }
                }
                Signature.createInkSignature(json.getInt(INK_COLOR), json.getDouble(LINE_WIDTH).toFloat(), lines, signer)
            }
            // Entries without a biometric data object read back as null.
            signature to json.optJSONObject(BIOMETRIC_DATA)?.let { biometricDataSerializer.deserialize(it) }
        }
    }

    fun addSignature(signature: Signature, biometricData: BiometricSignatureData?) =
        write(getSignatures() + (signature to biometricData))

    /**
     * Signatures are removed by equality with the stored keys; those not stored are ignored.
     */
    fun removeSignatures(signatures: Collection<Signature>) = write(getSignatures() - signatures.toSet())

    private fun write(signatures: Map<Signature, BiometricSignatureData?>) {
        val array = JSONArray()
        for ((signature, biometricData) in signatures) {
            // JSONObject.put with a null value leaves the key out. A signature without a signer
            // therefore has no signerIdentifier entry, and getSignatures reads that as null.
            val json = JSONObject().put(INK_COLOR, signature.inkColor).put(LINE_WIDTH, signature.lineWidth.toDouble())
                .put(LINES, JSONArray(signature.lines.map { line -> JSONArray(line.flatMap { listOf(it.x, it.y) }) }))
                .put(SIGNER, signature.signerIdentifier).put(BIOMETRIC_DATA, biometricDataSerializer.serialize(biometricData))
            signature.bitmap?.let { bitmap ->
                val png = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
                json.put(BITMAP, Base64.encodeToString(png, Base64.NO_WRAP))
            }
            array.put(json)
        }
        // The directory may not exist on the first save, and writeText fails without it.
        file.parentFile?.mkdirs()
        file.writeText(array.toString())
    }

    private companion object {
        const val INK_COLOR = "inkColor"
        const val LINE_WIDTH = "lineWidth"
        const val LINES = "lines"
        const val BITMAP = "bitmap"
        const val SIGNER = "signerIdentifier"
        const val BIOMETRIC_DATA = "biometricData"
    }
}
