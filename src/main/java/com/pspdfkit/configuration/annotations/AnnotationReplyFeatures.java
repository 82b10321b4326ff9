/*
 * Three levels of reply support: full, read-only, or none.
 */
package com.pspdfkit.configuration.annotations;

/** How replies to annotations are offered. */
public enum AnnotationReplyFeatures {
    ENABLED,
    READ_ONLY,
    DISABLED
}
