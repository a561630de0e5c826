/*
 * Renders one lazy-list item as a top-start column that a shared requester can scroll into view,
 * counts the downloads still active and passes that count to a controls panel, whose error
 * callback writes into caller-owned mutable state.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.example.streamingapp.data.media.StreamDownloadItem

/**
 * anchors must hold at least three requesters, because the column registers with index 2; the
 * active count is recomputed on every recomposition.
 */
internal class DownloadsScreenItemContent(val anchors:List<BringIntoViewRequester>,val identityKey:String,val downloads:List<StreamDownloadItem>,val actionError:MutableState<String?>){@Composable fun LazyItemScope.Content(){Column(modifier=Modifier.bringIntoViewRequester(anchors[2]),verticalArrangement=Arrangement.Top,horizontalAlignment=Alignment.Start){val activeCount=downloads.count{it.state !in setOf(3,5)} // downloads in state 3 or 5 are not counted as active
// Errors reported by the panel are stored in actionError, so the state's owner and any composables
// reading it see the message.
DownloadControlsPanel(identityKey,activeCount,false){actionError.value=it}}}}
