/*
 * Shows a reel's editorial details in a modal bottom sheet. The sheet holds a header, then a lazy
 * list that runs in a fixed order: caption sections in caption mode, catalog titles under their
 * own header, linked playlists, and a fallback message when nothing else applies. The same onClose
 * callback is used for dismissing the sheet, for the header's close button and by every row.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.data.editorial.EditorialContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.remember
import com.example.streamingapp.data.editorial.EditorialDestination
import com.example.streamingapp.data.editorial.EditorialTitle
import com.example.streamingapp.presentation.components.MovieBoxImage

/**
 * Container colour applied to the bottom sheet below.
 */
val EditorialSheetColor = Color(0xFF08121C)

@Composable
internal fun EditorialReelInformation(
    content: EditorialContent,
    caption: Boolean,
    onClose: () -> Unit,
    onTitle: (String) -> Unit,
    onPlaylist: (String) -> Unit
) {
    // Converts screenHeightDp to a Dp so it can cap the column's height; an 800dp screen gives a
    // 576dp maximum.
    val screenHeight = LocalConfiguration.current.screenHeightDp.dp
    // skipPartiallyExpanded makes the sheet open fully, with no half-expanded resting state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // A swipe-down or an outside tap reaches onClose, the same path as the close button.
    ModalBottomSheet(
        onDismissRequest = onClose,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp),
        containerColor = EditorialSheetColor
    ) {
        Column(
            modifier = Modifier.fillMaxWidth()
                .heightIn(max = screenHeight * 0.72f)
                .navigationBarsPadding()
        ) {
            // The caption flag picks which of the two fixed strings becomes the header title.
            EditorialSheetHeader(
                if (caption) "درباره\u0654 ریلز" else "عنوان\u200cها و پلی\u200cلیست\u200cها",
                onClose = onClose
            )
            LazyColumn(
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 18.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Caption sections are added only in caption mode and always come before the
                // catalog entries.
                if (caption) {
                    item { EditorialCaptionSection1(content) }
                    item { EditorialCaptionSection2(content) }
                    item { EditorialCaptionSection3(content) }
                    item { EditorialCaptionSection4(content) }
                }

                // The catalog header appears only when there are titles, so a sheet with only
                // playlists shows none.
                if (content.catalogTitles.isNotEmpty()) {
                    item(content = ComposableSingletonsEditorialReelInformationKt.relatedTitlesHeading)
                }

                items(content.catalogTitles, key = { it.uid }) { title ->
                    EditorialTitleRow(title, onClose, onTitle)
                }

                // The "playlist-" prefix keeps these keys distinct from title keys that share the
                // same uid.
                items(content.linkedPlaylists, key = { "playlist-${it.uid}" }) { playlist ->
                    EditorialPlaylistRow(playlist, onClose, onPlaylist)
                }

                // In caption mode the caption sections already fill the sheet, so the empty
                // message appears only outside it, when both lists are empty.
                if (!caption && content.catalogTitles.isEmpty() && content.linkedPlaylists.isEmpty()) {
                    item(content = ComposableSingletonsEditorialReelInformationKt.noAttachmentsMessage)
                }
            }
        }
    }
}

@Composable
fun EditorialSheetHeader(
    title: String,
    closeDescription: String = "بستن",
    onClose: () -> Unit
) {
    Box(
        modifier = Modifier.fillMaxWidth().height(42.dp),
        contentAlignment = Alignment.Center
    ) {
        // The 44dp horizontal padding keeps centred text clear of the close button on the right
        // edge.
        Text(
            text = title,
            modifier = Modifier.padding(horizontal = 44.dp),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            lineHeight = 20.sp,
            maxLines = 2
        )
        // AbsoluteAlignment keeps the button on the right edge even in right-to-left layouts.
        IconButton(onClick = onClose, modifier = Modifier.align(AbsoluteAlignment.CenterRight)) {
            EditorialSheetCloseIcon(closeDescription)
        }
    }
}

@Composable
private fun EditorialSheetCloseIcon(description: String) {
    Icon(Icons.Filled.Close, description)
}

/** The reel's title and its author. */
@Composable
private fun EditorialCaptionSection1(content: EditorialContent) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SocialAuthor(content, false)
        Text(content.title, fontSize = 15.sp, fontWeight = FontWeight.Bold, lineHeight = 22.sp)
    }
}

/** The full caption: the social caption, else the edited source caption, else the teaser. */
@Composable
private fun EditorialCaptionSection2(content: EditorialContent) {
    val caption = content.social?.caption?.takeIf { it.isNotBlank() }
        ?: content.source?.editedCaption?.takeIf { it.isNotBlank() }
        ?: content.teaser
    Text(remember(caption) { editorialCaptionAnnotated(caption) }, fontSize = 12.sp, lineHeight = 19.sp)
}

/** The source's own caption, when it differs from the one shown. */
@Composable
private fun EditorialCaptionSection3(content: EditorialContent) {
    val original = content.source?.originalCaption?.takeIf { it.isNotBlank() && it != content.source.editedCaption } ?: return
    Text(original, fontSize = 11.sp, lineHeight = 17.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/** Where the reel comes from: platform, author, attribution and licence, one line each. */
@Composable
private fun EditorialCaptionSection4(content: EditorialContent) {
    val source = content.source ?: return
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        listOfNotNull(source.platform, source.author, source.attribution, source.license, source.url)
            .filter { it.isNotBlank() }
            .forEach { Text(it, fontSize = 10.sp, color = MaterialTheme.colorScheme.onSurfaceVariant) }
    }
}

/** A catalogue title of the reel; opening it closes the sheet first. */
@Composable
private fun EditorialTitleRow(title: EditorialTitle, onClose: () -> Unit, onTitle: (String) -> Unit) {
    EditorialSheetRow(title.uid, title.title, title.year?.toString(), title.posterUrl) { onClose(); onTitle(title.uid) }
}

/** A playlist linked to the reel; opening it closes the sheet first. */
@Composable
private fun EditorialPlaylistRow(playlist: EditorialDestination, onClose: () -> Unit, onPlaylist: (String) -> Unit) {
    EditorialSheetRow("playlist-${playlist.uid}", playlist.title ?: "پلی‌لیست", null, playlist.posterUrl) { onClose(); onPlaylist(playlist.uid) }
}

@Composable
private fun EditorialSheetRow(key: String, title: String, subtitle: String?, posterUrl: String?, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        MovieBoxImage(key, title, Modifier.width(44.dp).height(64.dp), remoteUrl = posterUrl)
        Column(Modifier.weight(1f)) {
            Text(title, fontSize = 13.sp, fontWeight = FontWeight.Bold, maxLines = 2)
            subtitle?.let { Text(it, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
    }
}
