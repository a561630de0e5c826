/*
 * Chooses the follow button's label from owner.followStatus. "ACCEPTED" and "PENDING" each get
 * their own text, and any other value falls back to the default follow label.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.example.streamingapp.domain.model.social.CanonicalSocialProfile

@Composable
internal fun RowScope.PlaylistOwnerFollowLabel(owner: CanonicalSocialProfile) {
    Text(
        when (owner.followStatus) {
            "ACCEPTED" -> "دنبال می\u200cکنید"
            "PENDING" -> "لغو درخواست"
            else -> "دنبال کردن"
        },
        style = MaterialTheme.typography.labelSmall,
    )
}
