/*
 * Renders one dated group of recent-search titles as a date label followed by a horizontally
 * scrolling row of poster cards. The class takes the date, its titles and a click callback when it
 * is built, and invoke draws them from inside a lazy list item. Tapping a card passes that title's
 * id to the callback. Text and LazyRow are emitted as siblings, so the caller's layout decides how
 * they are arranged.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.RecentSearchTitle
import com.example.streamingapp.presentation.components.MovieBoxImage

private class DateTitleRowItem(
  private val date: String,
  private val titles: List<RecentSearchTitle>,
  private val onMovieClick: (String) -> Unit,
) {
  @Composable
  operator fun invoke(item: LazyItemScope) {
    Text(
      text = date,
      style = MaterialTheme.typography.labelMedium,
      color = MaterialTheme.colorScheme.primary,
    )
    // The row's content lambda is remembered and keyed on titles and onMovieClick. LazyRow gets
    // the same lambda instance on each recomposition and only gets a new one when the list or the
    // callback changes.
    LazyRow(
      horizontalArrangement = Arrangement.spacedBy(10.dp),
      content = remember<LazyListScope.() -> Unit>(titles, onMovieClick) {
        {
          // Keying by id keeps each card's state with its title when the list is reordered.
          // LazyRow requires these keys to be unique, so two titles sharing an id would fail at
          // runtime.
          items(titles, key = { it.id }) { title ->
            Column(
              modifier = Modifier
                .width(96.dp)
                .clickable(onClick = remember(onMovieClick, title) { { onMovieClick(title.id) } }),
            ) {
              // The poster is 96 by 138 dp, the same width as its column, and is cropped to fill
              // the rounded 14 dp clip.
              MovieBoxImage(
                stableKey = title.id,
                title = title.title,
                modifier = Modifier
                  .width(96.dp)
                  .height(138.dp)
                  .clip(RoundedCornerShape(14.dp)),
                remoteUrl = title.posterUrl,
                scale = ContentScale.Crop,
              )
              // The caption is limited to one line inside the 96 dp column, so a long title is cut
              // off with an ellipsis.
              Text(
                text = title.title,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.labelMedium,
              )
            }
          }
        }
      },
    )
  }
}
