/*
 * An empty abstract class; it declares no fields, methods or constructors.
 */
package com.pspdfkit.internal.utilities;

public abstract class AbstractHolderFourteen {
}
