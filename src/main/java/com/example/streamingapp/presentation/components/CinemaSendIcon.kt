/*
 * Defines two 24 by 24 outline icons as lazily built vectors, each created once on first access
 * and reused afterwards. Both draw only a 1.9-unit black stroke with round caps and joins and no
 * fill, so tinting an Icon recolours the whole outline.
 */
package com.example.streamingapp.presentation.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/**
 * One closed outline runs from the top-right corner (21,3) round the left side and back. An open
 * second subpath then draws interior lines through (7.7,13.8), (17.3,7.2) and (10,16.5).
 */
val CinemaSendIcon: ImageVector by lazy {
    ImageVector.Builder(
        name = "CinemaSend",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
    ).path(
            fill = null,
            fillAlpha = 1f,
            stroke = SolidColor(Color.Black),
            strokeAlpha = 1f,
            strokeLineWidth = 1.9f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
            strokeLineMiter = 4f,
            pathFillType = DefaultFillType,
            pathBuilder = {
                moveTo(21f, 3f)
                lineTo(17.5f, 20.5f)
                quadTo(17.2f, 21.7f, 16.2f, 21f)
                lineTo(10f, 16.5f)
                lineTo(6.7f, 19f)
                lineTo(7.7f, 13.8f)
                lineTo(2.8f, 11.9f)
                quadTo(1.5f, 11.4f, 2.8f, 10.8f)
                lineTo(21f, 3f)
                close()
                moveTo(7.7f, 13.8f)
                lineTo(17.3f, 7.2f)
                lineTo(10f, 16.5f)
            },
        ).build()
}
/**
 * Uses the same stroke settings as the send icon, but passes the path as a trailing lambda and
 * leaves the other parameters at their defaults.
 */
val CinemaCommentIcon: ImageVector by lazy {
    ImageVector.Builder(
        name = "CinemaComment",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
    ).path(
            fill = null,
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 1.9f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
        ) {
            // Starts at the midpoint of the right edge and curves down to the bottom centre
            // (12,20). The two straight lines cut out a tail reaching (3,21), and the last curves
            // round the top back to the start.
            moveTo(21.4f, 11.5f)
            curveTo(21.4f, 16.3f, 17.2f, 20f, 12f, 20f)
            curveTo(10.6f, 20f, 9.2f, 19.7f, 8f, 19.2f)
            lineTo(3f, 21f)
            lineTo(4.5f, 16.5f)
            curveTo(3.3f, 15.1f, 2.6f, 13.4f, 2.6f, 11.5f)
            curveTo(2.6f, 6.7f, 6.8f, 3f, 12f, 3f)
            curveTo(17.2f, 3f, 21.4f, 6.7f, 21.4f, 11.5f)
            close()
        }.build()
}
