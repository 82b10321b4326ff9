/*
 * Shared Json settings that skip keys the decoded models don't declare.
 */
package com.pspdfkit.internal.contentediting

import kotlinx.serialization.json.Json

internal object ContentEditingJson {
    val json: Json = Json {
        ignoreUnknownKeys = true
    }
}
