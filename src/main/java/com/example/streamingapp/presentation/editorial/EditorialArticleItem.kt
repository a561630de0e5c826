/*
 * Lays out one editorial block as a full-width column with 16 dp horizontal padding, and renders
 * its body through EditorialSpoilerContent inside EditorialSpoilerGate. The caller's MutableState
 * and MutableIntState objects for comparison side, selected media, seek and seekId are passed down
 * as the same references, so any writes made further down are seen by the caller.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.data.editorial.EditorialBlock
import com.example.streamingapp.data.editorial.EditorialContent

@Composable
private fun EditorialArticleItem(
    item: EditorialBlock,
    content: EditorialContent,
    comparison: Boolean,
    blocks: List<EditorialBlock>,
    comparisonSide: MutableState<EditorialComparisonSide>,
    selectedMedia: MutableState<EditorialSelectedMedia?>,
    seek: MutableState<SeekRequest?>,
    seekId: MutableIntState,
    onTitle: (EditorialLink) -> Unit,
    onPlaylist: (EditorialTracking) -> Unit
) = Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp), Arrangement.Top, Alignment.Start) {
    // The gate's key joins the content uid, revision and block id with colons. For example, uid 7,
    // revision 3 and block b2 give "7:3:b2", so the key for a block changes whenever the revision
    // changes.
    EditorialSpoilerGate(
        "${content.uid}:${content.revision}:${item.id}",
        item.spoiler,
        item.season,
        item.episode
    ) {
        EditorialSpoilerContent(
            comparison,
            item,
            blocks,
            comparisonSide,
            content,
            selectedMedia,
            seek,
            seekId,
            onTitle,
            onPlaylist
        )
    }
}
