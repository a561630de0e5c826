/*
 * Renders a details-page card that shows the cast as a horizontally scrolling strip of portrait
 * cards and the crew as labelled rows, one row per role. CastAndCrewSection decides whether
 * anything is drawn at all. It then hands each cast entry to PersonPortraitCard and each crew list
 * to CrewRow, passing the same optional click callback down to both. When that callback is null,
 * portraits and names render with no click handling. The only state held is the remembered click
 * lambdas, which are keyed on the callback and the person.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.PersonRole
import com.example.streamingapp.presentation.components.BackendAwareAsyncImage
import com.example.streamingapp.presentation.theme.CinematicPalette
import com.example.streamingapp.presentation.theme.CinematicShapeTokens

/**
 * Entries appear in the order the lists are given. The click callback receives the person's id,
 * never the role object.
 */
@Composable
fun CastAndCrewSection(
    cast: List<PersonRole>,
    directors: List<PersonRole>,
    writers: List<PersonRole>,
    producers: List<PersonRole>,
    composers: List<PersonRole>,
    cinematographers: List<PersonRole>,
    onPersonClick: ((personId: String) -> Unit)?,
    modifier: Modifier = Modifier
) {
    // The card is skipped only when all six lists are empty. A single non-empty crew list is
    // enough to draw the header plus that one row.
    if (
        cast.isEmpty() &&
        listOf(directors, writers, producers, composers, cinematographers).all { it.isEmpty() }
    ) {
        return
    }
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        shape = RoundedCornerShape(CinematicShapeTokens.cardRadius),
        colors = CardDefaults.cardColors(containerColor = CinematicPalette.surface),
        border = BorderStroke(1.dp, CinematicPalette.outline)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "بازیگران و عوامل",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )
            }

            // An empty cast list drops only the portrait strip, and the crew block below is still
            // drawn.
            if (cast.isNotEmpty()) {
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    itemsIndexed(
                        items = cast,
                        key = { index, person -> "${person.id}:$index" }
                    ) { _, role ->
                        PersonPortraitCard(
                            person = role,
                            onClick = onPersonClick?.let { callback ->
                                remember(callback, role) { { callback(role.id) } }
                            }
                        )
                    }
                }
            }

            // If every crew list is empty, each CrewRow emits nothing and this rounded column
            // takes no height.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(CinematicPalette.elevated)
            ) {
                // Row order is fixed here, regardless of the order of the parameters. Each row is
                // labelled with a Persian role title.
                CrewRow("کارگردان", directors, onPersonClick)
                CrewRow("نویسنده", writers, onPersonClick)
                CrewRow("تهیه‌کننده", producers, onPersonClick)
                CrewRow("موسیقی", composers, onPersonClick)
                CrewRow("فیلم‌برداری", cinematographers, onPersonClick)
            }
        }
    }
}

@Composable
private fun PersonPortraitCard(
    person: PersonRole,
    onClick: (() -> Unit)?
) {
    // The clickable modifier is added only for a non-null onClick, so a plain card gets no ripple
    // and no click semantics.
    Card(
        modifier = Modifier
            .width(94.dp)
            .height(142.dp)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        shape = RoundedCornerShape(13.dp),
        colors = CardDefaults.cardColors(containerColor = CinematicPalette.elevated)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // A null, empty or whitespace-only URL falls back to a placeholder icon. Both branches
            // are 94dp tall, so names line up across cards inside the fixed 94x142dp card.
            if (!person.imageUrl.isNullOrBlank()) {
                BackendAwareAsyncImage(
                    model = person.imageUrl,
                    contentDescription = "تصویر ${person.persianName}",
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(94.dp),
                    contentScale = ContentScale.Crop
                )
            } else {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(94.dp)
                        .background(CinematicPalette.outline),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Person,
                        contentDescription = null,
                        tint = CinematicPalette.textSecondary,
                        modifier = Modifier.size(34.dp)
                    )
                }
            }

            Text(
                text = person.persianName,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(horizontal = 7.dp, vertical = 4.dp)
            )
            // The second line appears only for a non-null, non-blank character name. Otherwise the
            // card shows just the image and the name.
            person.characterName?.takeIf { it.isNotBlank() }?.let { character ->
                Text(
                    text = character,
                    style = MaterialTheme.typography.labelSmall,
                    color = CinematicPalette.textSecondary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(horizontal = 7.dp)
                )
            }
        }
    }
}

@Composable
private fun CrewRow(
    title: String,
    list: List<PersonRole>,
    onPersonClick: ((personId: String) -> Unit)?
) {
    // Returning here also skips the trailing divider, so an empty role leaves no trace in the crew
    // block.
    if (list.isEmpty()) return
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fixed 74dp title width keeps the names in every row starting from the same column.
        Text(
            text = title,
            style = MaterialTheme.typography.labelSmall,
            color = CinematicPalette.textSecondary,
            modifier = Modifier.width(74.dp)
        )
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // At most three names are shown and any further entries are dropped. From the second
            // name on, a separator is prefixed: names A, B, C, D render as "A", "، B", "، C".
            list.take(3).forEachIndexed { index, person ->
                val label = if (index > 0) "، ${person.persianName}" else person.persianName
                // Sharing one content lambda makes the clickable and plain variants show identical
                // text.
                val labelContent: @Composable () -> Unit = {
                    Text(
                        text = label,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                if (onPersonClick != null) {
                    // Each name becomes its own small TextButton with tight padding, so a tap
                    // reports only that person's id.
                    TextButton(
                        onClick = remember(onPersonClick, person) { { onPersonClick(person.id) } },
                        contentPadding = PaddingValues(horizontal = 3.dp, vertical = 0.dp)
                    ) { labelContent() }
                } else {
                    labelContent()
                }
            }
        }
    }
    // A divider follows every non-empty row, including the last one in the block.
    HorizontalDivider(color = CinematicPalette.outline.copy(alpha = 0.65f))
}
