/*
 * Pairs an editorial feed's load state with a callback to load more.
 */
package com.example.streamingapp.presentation.editorial

import com.example.streamingapp.data.editorial.EditorialFeed

data class TitlePlaylistBrowser(
    val state: EditorialLoadState<EditorialFeed>,
    val loadMore: () -> Unit,
)
