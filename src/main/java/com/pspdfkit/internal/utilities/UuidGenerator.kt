/*
 * Puts the source of identifiers behind one method that returns each new identifier as a string.
 */
package com.pspdfkit.internal.utilities

/** Generates unique identifiers. */
internal interface UuidGenerator {
    fun generateUuid(): String
}
