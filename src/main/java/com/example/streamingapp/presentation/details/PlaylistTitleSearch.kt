/*
 * Renders a debounced title search field whose matches the user can tap to pick. Typing updates a
 * saved query; an effect keyed on that query waits, calls the supplied suspend search, and stores
 * the filtered results along with a loading flag and an error flag. All three reset whenever the
 * query changes. Matches whose ids are already in selected are hidden, and tapping a row reports
 * the movie through onSelect and clears the query.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.presentation.components.MovieBoxImage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

@Composable
internal fun PlaylistTitleSearch(
    search: suspend (String) -> List<Movie>,
    selected: Set<String>,
    enabled: Boolean,
    onSelect: (Movie) -> Unit,
) {
    var query by rememberSaveable { mutableStateOf("") }
    // Keying on query means every keystroke starts with empty results and cleared loading and
    // error flags, so matches from an earlier query never linger.
    var results by remember(query) { mutableStateOf(emptyList<Movie>()) }
    var loading by remember(query) { mutableStateOf(false) }
    var error by remember(query) { mutableStateOf(false) }
    // A new query cancels the running effect, including its delay, so only text left unchanged for
    // 300 ms reaches search.
    LaunchedEffect(query) {
        // Queries shorter than two characters after trimming, such as " a ", never search and
        // leave the results empty.
        if (query.trim().length < 2) return@LaunchedEffect
        // Debounce typing before searching.
        delay(300)
        loading = true
        try {
            results = search(query.trim()).filter { it.type == "movie" || it.type == "series" }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other failure leaves the results empty and shows the error text until the query
            // changes.
            error = true
        } finally {
            loading = false
        }
    }
    Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier.fillMaxWidth().testTag("playlist-title-search"),
            enabled = enabled,
            label = { Text("جستجوی فیلم یا سریال") },
            leadingIcon = { Icon(Icons.Rounded.Search, null) },
            singleLine = true,
        )
        if (loading) LinearProgressIndicator(Modifier.fillMaxWidth())
        if (error) Text("جست‌وجو انجام نشد؛ دوباره تلاش کنید.", color = MaterialTheme.colorScheme.error)
        Column(
            modifier = Modifier.heightIn(max = 240.dp).verticalScroll(rememberScrollState()),
        ) {
            // Filtering happens at draw time, so a match disappears as soon as the caller adds its
            // id to selected. For example, 15 results with 2 of them selected show the first 12 of
            // the remaining 13.
            results.filter { it.id !in selected }.take(12).forEach { movie ->
                Row(
                    modifier = Modifier.fillMaxWidth().clickable(enabled = enabled) { onSelect(movie); query = "" }.padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    MovieBoxImage(movie.id, null, Modifier.size(35.dp, 52.dp), remoteUrl = movie.posterUrl)
                    Text(movie.title, Modifier.weight(1f))
                    // Any type other than series is labelled as a film, since the effect keeps
                    // only movie and series results.
                    Text(if (movie.type == "series") "سریال" else "فیلم", style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}
