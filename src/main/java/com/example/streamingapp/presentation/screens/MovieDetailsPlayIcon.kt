/*
 * Shows the outlined play-circle icon for one quality option, with a content description that
 * appends this option's quality value for screen readers.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.example.streamingapp.domain.model.MovieQuality

@Composable
internal fun MovieQuality.MovieDetailsPlayIcon() {
    Icon(
        imageVector = Icons.Outlined.PlayCircle,
        contentDescription = "پخش آنلاین $quality",
    )
}
