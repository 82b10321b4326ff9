/*
 * Converts between pixels and Dp or sp through the given Compose Density, so results follow its
 * density and font scale.
 */
@file:JvmName("SizeUtilsKt")

package com.pspdfkit.internal.utilities

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * this@pxToDp names the receiver, since inside with(density) a bare this is the Density.
 */
internal fun Float.pxToDp(density: Density): Dp = with(density) { this@pxToDp.toDp() }

internal fun Int.pxToDp(density: Density): Dp = with(density) { this@pxToDp.toDp() }

internal fun Float.pxToSp(density: Density): TextUnit = with(density) { this@pxToSp.toSp() }

internal fun Dp.dpToPx(density: Density): Float = with(density) { this@dpToPx.toPx() }
