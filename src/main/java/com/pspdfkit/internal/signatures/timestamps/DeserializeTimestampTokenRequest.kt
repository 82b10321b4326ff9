package com.pspdfkit.internal.signatures.timestamps

import kotlinx.serialization.Serializable

/**
 * The timestamp authority's answer to the request of [token], handed to the engine: the HTTP status
 * of the answer and its Base64-encoded body.
 */
@Serializable
internal class DeserializeTimestampTokenRequest(
    val token: String,
    val statusCode: Int,
    val timestampToken: String,
)
