/*
 * Keeps button bodies and icons as top-level composable values that are created once and reused by
 * reference. Button bodies take a RowScope receiver to fit Material3 Button content, while icons
 * are plain composables. Every icon has a Persian content description for screen readers.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.ScreenRotation
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * This label has no padding of its own, unlike the acknowledgement body, so it uses the button's
 * default content spacing.
 */
internal val retryButtonContent: @Composable RowScope.() -> Unit = {
    Text("تلاش دوباره")
}

internal val markAsReadButtonContent: @Composable RowScope.() -> Unit = {
    Text("خوانده شد")
}

/**
 * The auto-mirrored send arrow flips direction under a right-to-left layout, which matches the
 * Persian labels used here.
 */
internal val sendReplyIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.Send, contentDescription = "ارسال پاسخ")
}

internal val cancelIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.Close, contentDescription = "لغو")
}

internal val addMovieIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.Movie, contentDescription = "افزودن فیلم")
}

internal val landscapeConversationIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.ScreenRotation, contentDescription = "نمایش افقی گفتگو")
}

internal val conversationInfoIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.Info, contentDescription = "اطلاعات گفتگو")
}

/**
 * The escape sequence inside the description is part of the spoken label, so keep it intact when
 * editing the string.
 */
internal val resumePlaybackIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.PlayArrow, contentDescription = "بازکردن و ادامه\u0654 پخش")
}

/**
 * This icon shares the Close glyph with the cancel icon, so only the spoken description tells the
 * two actions apart.
 */
internal val closePlaybackIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.Close, contentDescription = "بستن پخش")
}
