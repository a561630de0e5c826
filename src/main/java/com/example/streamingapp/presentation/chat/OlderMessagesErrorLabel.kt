/*
 * Picks the older-messages button text: one label when any error string is present and another
 * otherwise. The error's own text is never shown.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.OlderMessagesErrorLabel(
    olderMessagesError: String?
) {
    val text = if (olderMessagesError != null) {
        "دریافت پیام\u200cهای قبلی؛ تلاش دوباره"
    } else {
        "پیام\u200cهای قبلی"
    }
    Text(text = text)
}
