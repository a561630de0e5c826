/*
 * Renders one row of the following-activity lazy list as a rounded, translucent card with a
 * minimum height of 108 dp. Tapping the card writes its item into the shared detail state, while
 * profile taps inside the card go through onProfile.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.social.FollowingActivityItem

internal class FollowingActivityItemContent(
    private val items: List<FollowingActivityItem>,
    private val detail: MutableState<FollowingActivityItem?>,
    private val onProfile: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the lazy list and must be within items, or the lookup throws.
        val item = items[index]
        // Tapping the card stores the item in detail rather than calling back, so any composable
        // reading that state picks up the selection.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 108.dp)
                .clickable { detail.value = item },
            shape = RoundedCornerShape(16.dp),
            color = ActivitySurface.copy(alpha = 0.7f),
            border = BorderStroke(0.5.dp, Color(0xFF20283B)),
            content = { FollowingActivityItemCard(item = item, onProfile = onProfile) },
        )
    }
}
