/*
 * Composes the header entry of the discovery list. DiscoveryReferenceHeader gets the current
 * content tab, the playlist, menu, profile and notification callbacks, and the avatar URL. It also
 * gets a composable slot that draws DiscoverMoodHeader. contentTab and moodSheetOpen are
 * MutableState values shared with the screen. Reading contentTab during composition makes a tab
 * change recompose the header, and the mood slot writes moodSheetOpen to open the sheet, while
 * clearing moods goes to the view model's clearMood.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Mood
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.discovery.ContentReference
import com.example.streamingapp.domain.discovery.DiscoveryItem
import com.example.streamingapp.domain.discovery.TrendScope

/*
 * Header item with the reference header and its mood controls.
 */
internal class DiscoveryReferenceHeaderItem(
    private val onPlaylists: () -> Unit,
    private val onMenu: () -> Unit,
    private val onHeaderProfile: () -> Unit,
    private val headerAvatarUrl: String?,
    private val onNotifications: () -> Unit,
    private val hasUnreadNotifications: Boolean,
    private val contentTab: MutableState<DiscoveryContentTab>,
    private val uiState: DiscoveryUiState,
    private val viewModel: DiscoveryViewModel,
    private val moodSheetOpen: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        DiscoveryReferenceHeader(
            contentTab.value,
            onPlaylists,
            onMenu,
            onHeaderProfile,
            headerAvatarUrl,
            onNotifications,
            hasUnreadNotifications,
        ) {
            // Opening only sets the shared sheet flag; the clear action is the view model's.
            val onOpen = remember { { moodSheetOpen.value = true } }
            DiscoverMoodHeader(
                uiState.moodDimensions.size,
                onOpen,
                viewModel::clearMood,
                contentTab.value != DiscoveryContentTab.ALL,
            )
        }
    }
}

/**
 * The mood entry of the top bar: opens the mood sheet, shows how many moods are chosen and clears
 * them. Compact on the tabs other than "all".
 */
@Composable
fun DiscoverMoodHeader(moodCount: Int, onOpen: () -> Unit, onClear: () -> Unit, compact: Boolean) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
        AssistChip(
            onClick = onOpen,
            label = { Text(if (moodCount == 0) "امروز چه حسی داری؟" else "$moodCount حس انتخاب شده") },
            leadingIcon = { Icon(Icons.Outlined.Mood, contentDescription = null) },
            modifier = if (compact) Modifier else Modifier.weight(1f),
        )
        if (moodCount > 0) {
            IconButton(onClick = onClear) { Icon(Icons.Outlined.Close, contentDescription = "پاک کردن حس‌ها") }
        }
    }
}
