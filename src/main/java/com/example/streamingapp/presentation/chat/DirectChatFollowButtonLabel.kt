/*
 * Picks the follow button's caption from the profile's follow status: unfollow when ACCEPTED,
 * cancel request when PENDING, and follow for any other status or a null profile.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.example.streamingapp.domain.model.social.CanonicalSocialProfile

@Composable
internal fun RowScope.DirectChatFollowButtonLabel(
    profile: CanonicalSocialProfile?,
) {
    val label = when {
        profile?.followStatus == "ACCEPTED" -> "لغو دنبال‌کردن"
        profile?.followStatus == "PENDING" -> "لغو درخواست"
        else -> "دنبال کردن"
    }
    Text(text = label)
}
