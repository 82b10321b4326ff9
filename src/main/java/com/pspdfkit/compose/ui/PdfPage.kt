package com.pspdfkit.compose.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale

@Composable
fun PdfPage(
    bitmap: Bitmap?, // Bitmap representing the PDF page
    modifier: Modifier = Modifier, // Modifier for styling and layout
    description: String = "", // Optional content description for accessibility
) {
    // A null bitmap emits nothing at all, so the modifier and any size it sets are not applied and
    // the page takes no space.
    bitmap?.let {
        // Display the bitmap if it's available
        Image(
            bitmap = it.asImageBitmap(), // Convert Bitmap to ImageBitmap
            contentDescription = description, // Set a content description for accessibility
            modifier = modifier, // Apply modifiers for layout and styling
            contentScale = ContentScale.Fit, // Scale the content to fit within the bounds
        )
    }
}
