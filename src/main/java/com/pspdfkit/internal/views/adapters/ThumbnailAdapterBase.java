/*
 * Declares an abstract, memberless class that adds no state or behavior.
 */
package com.pspdfkit.internal.views.adapters;

public abstract class ThumbnailAdapterBase {
}
