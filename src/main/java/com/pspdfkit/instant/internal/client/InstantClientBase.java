/*
 * Declares an empty abstract base class with no members or behavior.
 */
package com.pspdfkit.instant.internal.client;

public abstract class InstantClientBase {}
