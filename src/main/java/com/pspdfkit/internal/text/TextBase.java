/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.pspdfkit.internal.text;

public abstract class TextBase {
}
