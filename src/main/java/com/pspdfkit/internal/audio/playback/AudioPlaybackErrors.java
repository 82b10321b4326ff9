/*
 * Declares an abstract class with no members, so it cannot be instantiated.
 */
package com.pspdfkit.internal.audio.playback;

public abstract class AudioPlaybackErrors {}
