/*
 * Single-line follow-button text chosen from a status string, with the caller supplying the
 * wording for an accepted follow.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

// Label of the follow button, depending on the follow status.
@Composable
internal fun RowScope.RelationshipStatusButtonLabel(
    status: String,
    acceptedLabel: String,
) {
    // Only exact, case-sensitive matches count: ACCEPTED shows acceptedLabel, PENDING shows a
    // fixed text, and any other value falls back to the follow text.
    androidx.compose.material3.Text(
        text = if (status == "ACCEPTED") acceptedLabel else if (status == "PENDING") "لغو درخواست" else "دنبال‌کردن",
        maxLines = 1,
        style = MaterialTheme.typography.labelSmall
    )
}
