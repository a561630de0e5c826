/*
 * Coil transformation that blurs artwork by shrinking the bitmap to twelve pixels wide, then
 * scaling it back up to its original size with filtering.
 */
package com.example.streamingapp.presentation.editorial

import android.graphics.Bitmap
import coil.size.Size
import coil.transform.Transformation

object SpoilerArtworkBlur : Transformation {
    override val cacheKey: String = "absolute-cinema-spoiler-blur-v1"

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        val targetWidth = 12
        // Keeps the aspect ratio, clamped to 1..24 rows; e.g. 1000x1500 becomes 12x18, while
        // 100x1000 clamps to 12x24.
        val targetHeight = (input.height.toFloat() / input.width * targetWidth).toInt().coerceIn(1, 24)
        val downsampled = Bitmap.createScaledBitmap(input, targetWidth, targetHeight, true)
        val blurred = Bitmap.createScaledBitmap(downsampled, input.width, input.height, true)
        if (downsampled !== input && downsampled !== blurred) downsampled.recycle()
        return blurred
    }
}
