/*
 * Renders a full-screen playlist browser with a branded header, a toolbar (filter toggle, search
 * toggle, title, back button), optional search and filter rows, and a body that shows a loading
 * screen, an error screen or a grid of poster cards. The class is itself a composable lambda, so
 * callers can pass an instance wherever content is expected. All state lives outside it: the model
 * supplies filters, options, items and load state, and two MutableState flags decide whether the
 * search field and the filter row appear. Every query or filter change goes through
 * model.selectPlaylist with the same repository, uid, category, scope and grid state, so each
 * reload targets the same grid and scroll state.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.FilterAlt
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.R
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.presentation.components.CinematicBackButton

import kotlinx.coroutines.CoroutineScope

private class EditorialPlaylistListContent(
    private val model: EditorialPlaylistListModel,
    private val repository: EditorialRepository,
    private val uid: String,
    private val category: Boolean,
    private val scope: CoroutineScope,
    private val list: LazyGridState,
    private val filtersVisible: MutableState<Boolean>,
    private val searchActive: MutableState<Boolean>,
    private val title: String,
    private val onBack: () -> Unit,
    private val onPlaylist: (String) -> Unit,
    private val onPlay: (EditorialContent) -> Unit,
    private val afterPlaylists: @Composable () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The bar padding comes after the background, so the gradient also fills the area behind
        // the status and navigation bars while the content stays inside them.
        Column(
            Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(Color(0xFF101022), Color(0xFF050712))))
                .statusBarsPadding()
                .navigationBarsPadding()
        ) {
            Row(
                Modifier.fillMaxWidth().padding(top = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(
                    6.dp,
                    Alignment.CenterHorizontally
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Absolute Cinema", color = Color.White, fontSize = 12.sp)
                Image(
                    painterResource(R.drawable.absolute_cinema_logo),
                    null,
                    Modifier.size(17.dp)
                )
            }
            // The toolbar puts the two icon toggles at the start, the weighted title in all
            // remaining width and the back button at the end.
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 10.dp),
                Arrangement.Start,
                Alignment.CenterVertically
            ) {
                BrowserIcon(Icons.Outlined.FilterAlt, "فیلترها") {
                    // This only flips visibility and the filters stay in the model, so hiding and
                    // reshowing the row keeps earlier selections.
                    filtersVisible.value = !filtersVisible.value
                }
                BrowserIcon(Icons.Outlined.Search, "جستجوی پلی\u200cلیست") {
                    searchActive.value = !searchActive.value
                    // searchActive is read after the toggle, so this branch runs on the closing
                    // click. It clears the query and reloads with the other filters unchanged.
                    // Opening search only shows the field and does not reload.
                    if (!searchActive.value)
                        model.selectPlaylist(
                            repository,
                            uid,
                            category,
                            scope,
                            list,
                            model.filters.copy(query = "")
                        )
                }
                // Because of weight(1f), the title is what shrinks when space is tight. One line
                // with an ellipsis keeps long titles from pushing the back button off the row.
                Text(
                    title,
                    modifier = Modifier.weight(1f).padding(horizontal = 3.dp),
                    color = Color.White,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    textAlign = TextAlign.Center,
                    maxLines = 1
                )
                CinematicBackButton(onBack)
            }
            // This is a thin divider under the toolbar that fades to transparent at both ends.
            Box(
                Modifier
                    .align(Alignment.CenterHorizontally)
                    .width(116.dp)
                    .height(2.dp)
                    .background(
                        Brush.horizontalGradient(
                            listOf(
                                Color.Transparent,
                                Color(0xFFB478FB),
                                Color.Transparent
                            )
                        )
                    )
            )
            // The field shows model.filters.query and keeps no local copy, so its text is whatever
            // the model holds after each update. Every keystroke triggers a new selectPlaylist
            // call.
            if (searchActive.value)
                OutlinedTextField(
                    model.filters.query,
                    // Search queries are capped at 80 characters
                    { model.selectPlaylist(repository, uid, category, scope, list, model.filters.copy(query = it.take(80))) },
                    Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
                    placeholder = { Text("جستجوی پلی\u200cلیست") },
                    singleLine = true
                )
            // The row gets the current filters, options and selected order. It hands back a
            // complete filter object, which replaces the old one through selectPlaylist.
            if (filtersVisible.value) PlaylistListFiltersRow(
                model.filters,
                model.options,
                model.selectedOrder
            ) { model.selectPlaylist(repository, uid, category, scope, list, it) }
            // BoxWithConstraints exposes maxWidth, which both state screens receive so they can
            // size their content to the available body width.
            BoxWithConstraints(
                Modifier.weight(1f).fillMaxWidth()
            ) {
                // The order of these branches matters. Full-screen loading wins over everything
                // else. An error shows its screen only when no items are loaded, so an error that
                // arrives after items exist leaves the grid visible.
                when {
                    model.isFullScreenLoading -> EditorialStateScreen(
                        { LoadingLogo(Modifier.size(58.dp)) },
                        "در حال بارگذاری پلی‌لیست...",
                        Modifier.fillMaxSize().padding(24.dp),
                        maxWidth
                    )

                    model.dataState is GalleryLoadState.Error && model.items.isEmpty() -> EditorialStateScreen(
                        {
                            Icon(
                                Icons.Outlined.ErrorOutline,
                                null,
                                Modifier.size(48.dp),
                                EditorialAccent
                            )
                        },
                        "مجموعه‌ای برای این فیلتر یافت نشد.",
                        Modifier.fillMaxSize(),
                        maxWidth
                    )

                    else -> LazyVerticalGrid(
                        GridCells.Adaptive(150.dp),
                        Modifier.fillMaxSize(),
                        list,
                        PaddingValues(4.dp, 8.dp, 4.dp, 18.dp),
                        verticalArrangement = Arrangement.spacedBy(18.dp),
                        horizontalArrangement = Arrangement.spacedBy(14.dp)
                    ) {
                        // Compose requires unique keys, so model.items must not hold two playlists
                        // with the same id. Keying by id lets each card keep its state when the
                        // list changes. A tap on the card opens the playlist by id, and the play
                        // action passes the whole content object.
                        items(
                            model.items,
                            key = { it.id },
                            contentType = { "EditorialPlaylist" }) { playlist ->
                            EditorialPosterCard(
                                playlist,
                                repository,
                                Modifier.padding(vertical = 5.dp),
                                { onPlaylist(playlist.id) }) { onPlay(playlist) }
                        }
                        // This slot spans every column, so whatever afterPlaylists draws sits
                        // full-width below the last row of posters. It is added even when items is
                        // empty.
                        item(span = { GridItemSpan(maxLineSpan) }) {
                            afterPlaylists()
                        }
                        // The spinner appears only while loading with cards already shown, so it
                        // marks more content arriving below the existing cards. It spans all
                        // columns and sits after the afterPlaylists slot.
                        if (model.dataState == GalleryLoadState.Loading && model.items.isNotEmpty()) item(
                            span = { GridItemSpan(maxLineSpan) }) {
                            Box(
                                Modifier.fillMaxWidth().padding(vertical = 12.dp),
                                Alignment.Center
                            ) {
                                LoadingLogo(Modifier.size(28.dp))
                            }
                        }
                    }
                }
            }
        }
    }
}
