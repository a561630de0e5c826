/*
 * Holds four private composable content blocks, each kept in a value so it can be passed to a slot
 * that expects a LazyItemScope or RowScope receiver. One draws an add icon button. One lays out a
 * two-column lazy grid of four fixed playlist cards. One draws a row where a spacer pushes a wide
 * tonal button aside, and one is a plain text label. The blocks share no state and need no
 * particular call order.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.streamingapp.R

/**
 * The 4dp end padding keeps the icon button from touching the trailing edge of whatever slot it is
 * placed in.
 */
private val lambda1: @Composable LazyItemScope.() -> Unit = {
    IconButton(
        onClick = {},
        modifier = Modifier
            .padding(end = 4.dp)
    ) {
        Icon(
            imageVector = Icons.Outlined.Add,
            contentDescription = "پلی‌لیست جدید"
        )
    }
}

/**
 * GridCells.Fixed(2) splits the width into two equal columns, so the four items fill two rows; the
 * 92dp bottom content padding adds scrollable space after the last row so it can be scrolled up
 * past the bottom edge.
 */
private val lambda2: @Composable RowScope.() -> Unit = {
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        contentPadding = PaddingValues(
            start = 10.dp,
            end = 10.dp,
            bottom = 92.dp
        ),
        verticalArrangement = Arrangement.spacedBy(
            8.dp
        ),
        horizontalArrangement = Arrangement.spacedBy(
            8.dp
        ),
        modifier = Modifier.fillMaxSize()
    ) {
        // Items are declared one by one rather than from a list, so the grid always shows exactly
        // these four cards in this order.
        item {
            PlaylistCard(
                title = "در حال یادگیری",
                countText = "۱۲ قسمت",
                artwork = "learning"
            )
        }
        item {
            PlaylistCard(
                title = "برای دیدن بعد از...",
                countText = "۸ قسمت",
                artwork = "film"
            )
        }
        item {
            PlaylistCard(
                title = "دیدیه نشده‌ها",
                countText = "۱۵ قسمت",
                artwork = "watchlist"
            )
        }
        item {
            PlaylistCard(
                title = "نقد من",
                countText = "۶ قسمت",
                artwork = "critic"
            )
        }
    }
}

/**
 * The two padding calls stack: 12dp vertical plus 15dp on every side gives 27dp above and below
 * and 15dp at the start and end.
 */
private val lambda3: @Composable LazyItemScope.() -> Unit = {
    Row(
        modifier = Modifier
            .padding(vertical = 12.dp)
            .padding(15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weighted spacer is measured after the unweighted button, so it takes whatever width
        // the button leaves and pushes the button to the end of the row.
        Spacer(
            modifier = Modifier
                .weight(
                    weight = 1f,
                    fill = true
                )
        )
        // The fraction applies to the row's available width, so a 300dp row gives a 240dp button
        // and leaves 60dp for the spacer.
        FilledTonalButton(
            onClick = {},
            modifier = Modifier
                .fillMaxWidth(
                    fraction = 0.8f
                )
                .height(height = 46.dp)
        ) {
            // The label comes from a string resource, so it follows the device locale, unlike the
            // hard-coded texts elsewhere in these blocks.
            Text(
                text = stringResource(R.string.explore_more_playlists)
            )
        }
    }
}

/**
 * The text is hard-coded rather than read from resources, so it does not change with the locale.
 */
private val lambda4: @Composable RowScope.() -> Unit = {
    Text(
        text = "پلی‌لیست‌های بیشتر"
    )
}
