/*
 * Fetches OCSP answers for the engine: NativeRevocationRequests builds the requests, OkHttp posts
 * each one synchronously with its own content type, and each status code and body comes back as a
 * NativeHTTPResponse in request order.
 */
package com.pspdfkit.internal.signatures.ltv

import com.pspdfkit.internal.jni.NativeDocument
import com.pspdfkit.internal.jni.NativeHTTPResponse
import com.pspdfkit.internal.jni.NativeKeyStore
import com.pspdfkit.internal.jni.NativeRevocationRequests
import com.pspdfkit.internal.jni.NativeX509Certificate
import com.pspdfkit.internal.utilities.toArrayList
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Asks the OCSP responders named in the certificates whether they are revoked, for the certificates
 * whose issuer is in the trusted key store. Blocking: the caller runs it off the main thread.
 */
internal fun generateCertificateRevocationResponses(
    nativeDocument: NativeDocument,
    certificates: List<NativeX509Certificate>,
    trustedKeyStore: NativeKeyStore,
): ArrayList<NativeHTTPResponse> {
    val client = OkHttpClient()
    return NativeRevocationRequests.create(nativeDocument, certificates.toArrayList(), trustedKeyStore).mapTo(ArrayList()) { request ->
        val call = Request.Builder()
            .url(request.url)
            .post(request.body.toRequestBody(request.contentType.toMediaType()))
            .build()
        // execute blocks and throws on a network failure, which ends the whole list. An HTTP error
        // keeps its status code, a missing body becomes empty bytes, and use closes each response.
        client.newCall(call).execute().use { response ->
            NativeHTTPResponse(response.code, response.body?.bytes() ?: ByteArray(0))
        }
    }
}
