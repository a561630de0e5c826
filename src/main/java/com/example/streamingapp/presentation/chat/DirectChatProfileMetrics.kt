/*
 * Shows the follower and following counts evenly spaced in a row inset 36dp, each passed to
 * ProfileMetric with its label after toPersianDigits converts it.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.presentation.theme.toPersianDigits

@Composable
internal fun LazyItemScope.DirectChatProfileMetrics(
    profile: CanonicalSocialProfile?,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 36.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top,
    ) {
        // A null profile or a null count skips that metric, so the row holds two, one or no
        // metrics and SpaceEvenly spreads whatever remains across the width.
        profile?.followersCount
            ?.let { ProfileMetric(it.toPersianDigits(), "دنبال‌کننده") }
        profile?.followingCount
            ?.let { ProfileMetric(it.toPersianDigits(), "دنبال‌شده") }
    }
}
