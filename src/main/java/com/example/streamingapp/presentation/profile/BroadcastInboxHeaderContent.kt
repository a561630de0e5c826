/*
 * Shows the broadcast inbox header with a fixed title, passing back navigation through.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.runtime.Composable

@Composable
internal fun BroadcastInboxHeaderContent(onBack: () -> Unit) {
    BroadcastMessageHeader(
        title = "پیام‌های اپ",
        onBack = onBack
    )
}
