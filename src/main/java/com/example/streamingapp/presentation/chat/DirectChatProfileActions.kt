/*
 * Lays out the profile action row, a widening follow toggle beside a message button, and forwards
 * each click straight to the caller's lambda without any state of its own.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.social.CanonicalSocialProfile

@Composable
internal fun LazyItemScope.DirectChatProfileActions(
    profile: CanonicalSocialProfile?,
    onToggleFollow: () -> Unit,
    onOpenConversation: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) lets this button take all width the message button leaves. It is enabled only
        // for a loaded profile that either allows following or has a PENDING or ACCEPTED follow to
        // undo, so canFollow false with PENDING still enables it.
        Button(
            onClick = onToggleFollow,
            modifier = Modifier.weight(1f),
            enabled = profile != null &&
                (profile.canFollow || profile.followStatus in setOf("PENDING", "ACCEPTED")),
            shape = RoundedCornerShape(14.dp),
        ) {
            DirectChatFollowButtonLabel(profile)
        }
        // With border set to null the outline is dropped, so only the label shows.
        OutlinedButton(
            onClick = onOpenConversation,
            shape = RoundedCornerShape(14.dp),
            border = null,
        ) {
            Text(text = "پیام")
        }
    }
}
