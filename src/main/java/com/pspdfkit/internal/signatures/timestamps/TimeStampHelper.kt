/*
 * Builds and carries out a timestamp round trip. The native timestamper turns authority details
 * and signed data into a JSON request. That request's Base64 data is decoded into a temp file,
 * which is POSTed over HTTP. The server's token then goes back to the native side with the data
 * size. Callers prepare the temp file, write to it, then make the network call.
 */
package com.pspdfkit.internal.signatures.timestamps

import android.util.Base64
import com.pspdfkit.internal.jni.NativeDigitalSignatureBinaryResult
import com.pspdfkit.internal.jni.NativeTimestampAuthorityInfo
import com.pspdfkit.internal.jni.NativeTimestamper
import com.pspdfkit.signatures.timestamp.TimestampData
import java.io.File
import java.io.FileOutputStream
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response

/**
 * Packs the request's token, the data size and the server's token into JSON that the native
 * timestamper parses into a binary result.
 */
internal fun TimestampRequest.deserializeTimestampToken(
        dataSize: Int,
        timestampToken: String
): NativeDigitalSignatureBinaryResult {
    val requestJson =
            Json.encodeToString(DeserializeTimestampTokenRequest(token, dataSize, timestampToken))

    return NativeTimestamper.deserializeTimestampToken(requestJson)
}

internal fun TimestampRequest.executeNetworkCall(tempFile: File): Response {
    val request =
            Request.Builder()
                    .url(url)
                    .post(tempFile.asRequestBody())
                    .addHeader("Content-Type", contentType)
                    .build()
    val client = OkHttpClient()
    // execute() blocks the calling thread until the server responds.
    return client.newCall(request).execute()
}

internal fun String.generateTempFile(dir: File): File {
    val tempFile = File(dir, this)
    // A leftover file with this name is removed, and the returned File is not created here;
    // FileOutputStream creates it on write.
    if (tempFile.exists()) {
        tempFile.delete()
    }
    return tempFile
}

/**
 * The native call returns JSON, which is decoded straight into a TimestampRequest.
 */
internal fun TimestampData.generateTimestampRequest(
        signedData: ByteArray
): TimestampRequest =
        Json.decodeFromString(
                TimestampRequest.serializer(),
                NativeTimestamper.generateTimestampRequest(
                        NativeTimestampAuthorityInfo(url, username, password),
                        signedData,
                        true
                )
        )

internal fun TimestampRequest.writeRequestDataOnTempFile(tempFile: File) {
    // The request data is Base64-encoded; write the decoded raw bytes to the file.
    val data = Base64.decode(requestData, Base64.DEFAULT)
    FileOutputStream(tempFile).apply {
        write(data)
        close()
    }
}
