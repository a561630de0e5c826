/*
 * The saved playlists page the profile hub opens: the playlists the user saved, read a page at a
 * time from the editorial repository, two cards a row. A card opens its playlist, a poster under
 * it opens that title; the button at the end reads the next page.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.R
import com.example.streamingapp.core.errors.persianUserError
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.SavedPlaylistEntry
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.theme.toPersianDigits
import kotlinx.coroutines.launch

@Composable
fun SavedPlaylistsScreen(
    repository: EditorialRepository,
    onBack: () -> Unit,
    onOpenPlaylist: (String) -> Unit,
    onOpenMovie: (String) -> Unit,
) {
    val entries = remember(repository) { mutableStateListOf<SavedPlaylistEntry>() }
    val page = remember(repository) { mutableIntStateOf(0) }
    val hasMore = remember(repository) { mutableStateOf(false) }
    val loading = remember(repository) { mutableStateOf(false) }
    val error = remember(repository) { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val loadNext: () -> Unit = {
        if (!loading.value) {
            loading.value = true
            scope.launch {
                runCatching { repository.savedPlaylists(page.intValue + 1) }
                    .onSuccess { next ->
                        entries += next.data.filter { entry -> entries.none { it.playlist.playlistUid == entry.playlist.playlistUid } }
                        page.intValue += 1
                        hasMore.value = next.pagination.hasMore
                        error.value = null
                    }
                    .onFailure { error.value = it.persianUserError("پلی‌لیست‌های ذخیره‌شده دریافت نشد") }
                loading.value = false
            }
        }
    }
    LaunchedEffect(repository) { loadNext() }
    Column(Modifier.fillMaxSize().background(profileInk)) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("بازگشت", color = profileLilac) }
            Text("پلی‌لیست‌های ذخیره‌شده", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            contentPadding = PaddingValues(start = 10.dp, end = 10.dp, bottom = 92.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.fillMaxSize(),
        ) {
            items(entries, key = { it.playlist.playlistUid }) { entry ->
                val playlist = entry.playlist
                Column(Modifier.clickable { onOpenPlaylist(playlist.playlistUid) }, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    MovieBoxImage(
                        "saved-playlist-${playlist.playlistUid}", playlist.title,
                        Modifier.fillMaxWidth().aspectRatio(16f / 10f),
                        remoteUrl = playlist.bannerUrl ?: playlist.posterPreviews.firstOrNull()?.posterUrl,
                    )
                    Text(playlist.title, color = Color.White, fontWeight = FontWeight.Bold, maxLines = 2)
                    Text("${playlist.itemCount.toPersianDigits()} عنوان", color = Color(0xFF9C9CB5), fontSize = 12.sp)
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        playlist.posterPreviews.take(3).forEach { poster ->
                            MovieBoxImage(
                                "saved-playlist-poster-${poster.titleUid}", null,
                                Modifier.width(36.dp).height(54.dp).clickable { onOpenMovie(poster.titleUid) },
                                remoteUrl = poster.posterUrl,
                            )
                        }
                    }
                }
            }
            item(span = { GridItemSpan(2) }) {
                Box(Modifier.fillMaxWidth().padding(vertical = 12.dp), contentAlignment = Alignment.Center) {
                    when {
                        loading.value -> CircularProgressIndicator()
                        error.value != null -> TextButton(onClick = loadNext) { Text(error.value.orEmpty(), color = Color.White) }
                        hasMore.value -> FilledTonalButton(onClick = loadNext, modifier = Modifier.fillMaxWidth(0.8f).height(46.dp)) {
                            Text(stringResource(R.string.explore_more_playlists))
                        }
                        entries.isEmpty() -> Text("هنوز پلی‌لیستی ذخیره نکرده‌اید.", color = Color(0xFF9C9CB5))
                    }
                }
            }
        }
    }
}
