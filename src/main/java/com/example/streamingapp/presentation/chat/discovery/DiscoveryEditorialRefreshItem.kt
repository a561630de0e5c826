/*
 * Draws a lazy-list item holding a single semibold "Refresh" text button. Each tap calls the
 * onRefresh callback given at construction, so the refresh work itself stays with the caller.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

internal class DiscoveryEditorialRefreshItem(
    private val onRefresh: () -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        TextButton(onClick = onRefresh) {
            Text(
                text = "Refresh",
                style = LolliNetType.Body,
                fontWeight = FontWeight.SemiBold,
                color = LolliNetPurple,
            )
        }
    }
}
