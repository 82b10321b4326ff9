package com.pspdfkit.signatures.timestamp

/** The timestamp authority (RFC 3161) that a signature's timestamp is asked of, and the credentials for it. */
class TimestampData(
    val url: String,
    val username: String? = null,
    val password: String? = null,
)
