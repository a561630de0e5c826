/*
 * Renders the fixed message for an empty relationship list as a grid item. It picks one of two
 * texts from the followers flag and uses the theme's bodyMedium style.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Grid item shown when the followers / following list is empty.
@Composable
internal fun LazyGridItemScope.FollowersEmptyStateText(
    followers: Boolean,
) {
    // True selects the followers-side message and false the following-side one; no other input
    // changes the text.
    androidx.compose.material3.Text(
        text = if (followers) "هنوز دنبال‌کننده‌ای ندارید." else "هنوز کسی را دنبال نکرده‌اید.",
        modifier = Modifier.padding(16.dp),
        style = MaterialTheme.typography.bodyMedium
    )
}
