package com.pspdfkit.annotations;

/** An effect drawn on an annotation's border. */
public enum BorderEffect {
    NO_EFFECT,
    CLOUDY
}
