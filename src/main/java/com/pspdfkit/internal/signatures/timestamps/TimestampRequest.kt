package com.pspdfkit.internal.signatures.timestamps

import kotlinx.serialization.Serializable

/**
 * A timestamp request as the engine writes it: its token, the authority's url, the content type to
 * post and the Base64-encoded request.
 */
@Serializable
internal class TimestampRequest(
    val token: String,
    val url: String,
    val contentType: String,
    val requestData: String,
)
