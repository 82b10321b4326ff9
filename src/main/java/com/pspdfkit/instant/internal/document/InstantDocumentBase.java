/*
 * Declares an empty abstract base type with no members.
 */
package com.pspdfkit.instant.internal.document;

public abstract class InstantDocumentBase {}
