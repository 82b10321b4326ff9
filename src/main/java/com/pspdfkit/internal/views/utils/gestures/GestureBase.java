/*
 * Empty abstract base type for gestures that declares no members or behavior.
 */
package com.pspdfkit.internal.views.utils.gestures;

public abstract class GestureBase {
}
