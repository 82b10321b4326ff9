/*
 * Draws a page-index label as white 12sp text on a translucent rounded backdrop, centred
 * horizontally within the calling Column. Because it extends ColumnScope, it can only be placed
 * inside a Column.
 */
package com.pspdfkit.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Modifier order matters: the caller's padding sits outside the background, while the 12dp/6dp
 * padding after it widens the pill around the text.
 */
@Composable
fun ColumnScope.IndexView(index: String, paddingValues: PaddingValues) {
    Text(
            text = index,
            modifier =
                    Modifier.padding(paddingValues)
                            .background(
                                    color = Color(0x80000000),
                                    shape = RoundedCornerShape(10.dp)
                            )
                            .padding(horizontal = 12.dp, vertical = 6.dp)
                            .align(Alignment.CenterHorizontally),
            color = Color.White,
            fontSize = 12.sp,
    )
}
