/*
 * Renders the heading block of the user-playlists discovery area inside a lazy list item: a
 * centred title, a subtitle and an accent bar, followed by a playlist search and a sort control.
 * The caller owns both the selection state and the sort state as MutableState. Each control reads
 * the current value and writes the user's choice straight back, so a change recomposes the caller.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.PlaylistSearchSuggestion
import com.example.streamingapp.presentation.theme.CinematicPalette

@Composable
internal fun LazyItemScope.UserPlaylistsSection(
    editorialRepository: EditorialRepository,
    selection: MutableState<PlaylistSearchSuggestion?>,
    sort: MutableState<PlaylistBrowseSort>
) { Column(Modifier.fillMaxWidth().padding(top = 18.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("همهٔ پلی‌لیست‌های کاربران", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        Text("پلی‌لیست‌های عمومی منتشرشده توسط کاربران", fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // An 8dp gap, then a 38 by 3dp accent bar with 4dp rounded corners sits under the title
        // and subtitle.
        Spacer(Modifier.height(8.dp)); Box(Modifier.size(38.dp, 3.dp).background(CinematicPalette.accent, RoundedCornerShape(4.dp)))
    }
        // These come after the column closes, so this control and the sort control get neither its
        // top padding nor its centring.
        UserPlaylistSearch(editorialRepository, selection.value){ selection.value = it }
        PlaylistSortControl(sort.value, { sort.value = it }, true)
    }
