/*
 * Names the three vertical placements of text in its box, top to bottom.
 */
package com.pspdfkit.annotations;

/** Where text sits vertically in its box. */
public enum VerticalTextAlignment {
    TOP,
    CENTER,
    BOTTOM
}
