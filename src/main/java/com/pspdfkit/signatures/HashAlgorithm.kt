/*
 * Names the digest algorithms a digital signature can be computed with.
 */
package com.pspdfkit.signatures

/** The hash algorithm of a digital signature. */
enum class HashAlgorithm {
    MD5,
    SHA160,
    SHA224,
    SHA256,
    SHA384,
    SHA512,
}
