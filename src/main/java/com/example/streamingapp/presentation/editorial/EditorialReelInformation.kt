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
                    item { EditorialCatalogHeader() }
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
                    item { EditorialEmptyMessage() }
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
