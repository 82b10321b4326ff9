package com.pspdfkit.configuration.signatures;

/** The ways an electronic signature can be made, one tab of the signature dialog each. */
public enum SignatureCreationMode {
    /** Drawn with a finger or stylus. */
    DRAW,
    /** Picked from an image. */
    IMAGE,
    /** Typed in a chosen font. */
    TYPE
}
