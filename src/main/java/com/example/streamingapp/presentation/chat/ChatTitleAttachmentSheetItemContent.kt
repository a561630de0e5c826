/*
 * Renders one episode row of a lazy list as a card. The list calls invoke with an index, and the
 * episode at that index is looked up. The card stacks the catalog artwork, a gradient, and a row
 * with a status icon and text. Selection comes from either the picker or the conversation's
 * playback state. Taps report the episode through onEpisode unless the picker is playing.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.PlayCircleOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.MovieDetails
import com.example.streamingapp.domain.model.SeriesEpisode
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.theme.toPersianDigits

internal class ChatTitleAttachmentSheetItemContent(
    private val items: List<SeriesEpisode>,
    private val picker: ChatTitlePickerState,
    private val state: ChatConversationUiState,
    private val onEpisode: (SeriesEpisode) -> Unit,
    private val catalog: MovieDetails,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index must be inside items, since items[index] throws otherwise; the list driving this
        // content must have the same size as items.
        val episode = items[index]
        // Either source can mark a row: with selectedEpisodeUid "e2" and titlePublicUid "e5", rows
        // e2 and e5 both show as selected; when details or playbackState is null, only the picker
        // is checked.
        val isSelected =
            picker.selectedEpisodeUid == episode.id ||
                state.details?.playbackState?.titlePublicUid == episode.id
        // The border colour and the icon below both follow isSelected, clicks are disabled while
        // picker.playing is true, and the test tag embeds the episode id.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(96.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .border(1.dp, if (isSelected) attachmentPurple else Color(0xFF3A304E), RoundedCornerShape(20.dp))
                    .clickable(enabled = !picker.playing, onClick = { onEpisode(episode) })
                    .testTag("chat_episode_${episode.id}"),
            contentAlignment = Alignment.TopStart,
        ) {
            // Every episode shows the series backdrop, falling back to the poster when the
            // backdrop is blank.
            MovieBoxImage(
                episode.id,
                null,
                Modifier.fillMaxSize(),
                remoteUrl = catalog.movie.backdropUrl.ifBlank { catalog.movie.posterUrl },
            )
            // Box draws its children in order, so this gradient lies above the artwork and beneath
            // the text row.
            Box(Modifier.fillMaxSize().background(Brush.horizontalGradient(listOf(Color(0xF017122A), Color(0x4017122A)))))
            Row(Modifier.fillMaxSize().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = if (isSelected) Icons.Outlined.CheckCircle else Icons.Outlined.PlayCircleOutline,
                    contentDescription = null,
                    tint = attachmentPurple,
                    modifier = Modifier.size(28.dp),
                )
                // weight(1f) gives the text column the width left over after the fixed-size icon.
                Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
                    Text("قسمت ${episode.episodeNumber}".toPersianDigits(), fontWeight = FontWeight.Bold)
                    // Blank titles and null runtimes are dropped before joining: title "Pilot"
                    // with runtime 45 gives "Pilot • 45" plus the minute suffix, and with neither
                    // present the line is empty.
                    Text(
                        text =
                            listOfNotNull(
                                episode.title.takeIf(String::isNotBlank),
                                episode.runtimeMinutes?.let { "$it دقیقه" },
                            ).joinToString(" • ").toPersianDigits(),
                        color = attachmentMuted,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
