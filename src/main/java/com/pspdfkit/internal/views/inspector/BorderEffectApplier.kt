/*
 * Copies a preset's border effect and its intensity onto an annotation and always reports a
 * change.
 */
package com.pspdfkit.internal.views.inspector

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.ui.inspector.views.BorderStylePreset

import kotlin.jvm.internal.Lambda

/**
 * Wrapper for setting border effects.
 */
internal class BorderEffectApplier(private val value: BorderStylePreset) : Lambda<Boolean>(1), (Annotation) -> Boolean {

    override fun invoke(annotation: Annotation): Boolean {
        // Both values come from the one preset, so any earlier intensity is replaced along with
        // the effect.
        annotation.borderEffect = value.borderEffect
        annotation.borderEffectIntensity = value.borderEffectIntensity
        return true
    }
}
