package com.pspdfkit.internal.utilities

import java.util.UUID

/**
 * A UUID generator that creates random UUIDs without using system time information.
 */
internal class RandomUuidGenerator : UuidGenerator {
    /**
     * A version 4 UUID in its 36-character hyphenated string form.
     */
    override fun generateUuid() = UUID.randomUUID().toString()
}
