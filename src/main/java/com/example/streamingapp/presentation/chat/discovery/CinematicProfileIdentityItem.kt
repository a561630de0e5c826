/*
 * Renders the identity block of one profile inside a lazy list item. The shared
 * SocialProfileIdentity header comes first, then a centered column whose content depends on
 * access: only an access value of exactly "FULL" adds the bio and a row of stats. Every number
 * goes through toPersianDigits before it is shown.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.presentation.theme.toPersianDigits

class CinematicProfileIdentityItem(
    private val profile: CanonicalSocialProfile
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The header sits outside the Column, so it is emitted for every access level, including
        // profiles whose bio and stats stay hidden.
        SocialProfilePopupHeader(profile = profile)
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Bio and stats are only shown for profiles with full access.
            if (profile.access == "FULL") {
                // A null bio becomes an empty string, so the Text is still emitted rather than
                // skipped.
                Text(
                    text = profile.bio.orEmpty(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 3
                )
                Spacer(Modifier.height(12.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top
                ) {
                    // A null count drops its stat entirely, so the evenly spaced row holds one to
                    // three entries; with both counts null, only the title count remains.
                    profile.followersCount?.let { ProfileStat(it.toInt().toPersianDigits(), "دنبال‌کننده") }
                    profile.followingCount?.let { ProfileStat(it.toInt().toPersianDigits(), "دنبال‌شده") }
                    // This stat is always present under full access and shows zero when
                    // representativeTitles is empty.
                    ProfileStat(profile.representativeTitles.size.toPersianDigits(), "فیلم شاخص")
                }
            }
        }
    }
}
