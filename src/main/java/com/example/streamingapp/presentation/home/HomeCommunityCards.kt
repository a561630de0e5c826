/*
 * Renders two home-screen pieces in Jetpack Compose: a horizontal rail of compatible people and a
 * card that summarizes one followed user's activity. The rail passes each person's publicUserUid
 * to onProfile when tapped. The card sends its taps to the review, playlist, title or profile
 * callbacks. The card body and its chevron button both call openSubject, so both tap targets
 * always resolve to the same destination, while the avatar and poster thumbnails bypass it and
 * open a profile or title directly. The composables hold no state of their own; everything comes
 * from the passed models and callbacks.
 */
package com.example.streamingapp.presentation.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.domain.model.social.CompatiblePerson
import com.example.streamingapp.domain.model.social.FollowingActivityItem
import com.example.streamingapp.domain.model.social.SocialReviewFeedContext
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.editorial.EditorialCard
import com.example.streamingapp.presentation.editorial.ReferenceArtworkRow
import com.example.streamingapp.presentation.editorial.EditorialOutline
import com.example.streamingapp.presentation.editorial.EditorialSurface

@Composable
fun HomePeopleRail(people: List<CompatiblePerson>, onProfile: (String) -> Unit) {
    // Returning early emits nothing at all, so an empty list leaves no heading and no vertical
    // padding behind.
    if (people.isEmpty()) return
    Column(
        Modifier.padding(vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The heading text comes from homePeopleHeading, which receives the whole list rather than
        // a single person.
        Text(
            homePeopleHeading(people),
            Modifier.padding(horizontal = 16.dp),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
        // Using contentPadding instead of Modifier padding lets items scroll under the 16dp edges
        // while the first item still lines up with the heading.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Keying by publicUserUid keeps each item's state tied to its person across list
            // updates; a list holding the same uid twice would make LazyRow reject the duplicate
            // key.
            items(people, key = { it.publicUserUid }) { person ->
                Column(
                    Modifier
                        .width(76.dp)
                        .clickable { onProfile(person.publicUserUid) },
                    verticalArrangement = Arrangement.spacedBy(5.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The circular Surface carries the 1dp outline around the avatar, which is
                    // itself clipped to the same CircleShape.
                    Surface(shape = CircleShape, border = BorderStroke(1.dp, EditorialOutline)) {
                        MovieBoxImage(
                            "home-person-${person.publicUserUid}",
                            "\u067e\u0631\u0648\u0641\u0627\u06cc\u0644 ${person.displayName}",
                            Modifier.size(62.dp).clip(CircleShape),
                            remoteUrl = person.avatarUrl,
                        )
                    }
                    // The name is capped at one line and reasonLabel at two, both with ellipsis,
                    // so long text wraps or truncates inside the fixed 76dp column instead of
                    // widening it.
                    Text(
                        person.displayName,
                        fontSize = 11.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        person.reasonLabel,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 10.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // This pill label appears under every person and has no click handler of its
                    // own, so a tap on it reaches the column's clickable and calls onProfile.
                    Surface(shape = CircleShape, color = EditorialSurface) {
                        Text(
                            "\u0645\u0634\u0627\u0647\u062f\u0647",
                            Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                            fontSize = 10.sp,
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun HomeActivityCard(
    activity: FollowingActivityItem,
    onProfile: (String) -> Unit,
    onTitle: (String) -> Unit,
    onPlaylist: (String) -> Unit,
    onReview: (String) -> Unit,
) {
    // A tap anywhere on the card that no nested clickable consumes runs openSubject;
    // activity.context is passed alongside activity to match openSubject's parameter order.
    EditorialCard(
        Modifier.fillMaxWidth(),
        onClick = { openSubject(activity, onReview, activity.context, onPlaylist, onTitle, onProfile) },
        contentPadding = 12.dp,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            ReferenceArtworkRow(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The 48dp box gives a larger tap area around the 34dp avatar, and its own
                // clickable consumes the tap, so this spot opens the actor's profile instead of
                // the card's subject.
                Box(
                    Modifier.size(48.dp).clickable { onProfile(activity.actor.userUid) },
                    contentAlignment = Alignment.Center,
                ) {
                    MovieBoxImage(
                        "activity-person-${activity.actor.userUid}",
                        "\u067e\u0631\u0648\u0641\u0627\u06cc\u0644 ${activity.actor.displayName}",
                        Modifier.size(34.dp).clip(CircleShape),
                        remoteUrl = activity.actor.avatarUrl,
                    )
                }
                Column(
                    Modifier.weight(1f).padding(horizontal = 8.dp),
                    verticalArrangement = Arrangement.Top,
                ) {
                    Text(activity.actor.displayName, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    // The context label shows only when context exists and its label has
                    // non-whitespace text; otherwise the column holds just the name.
                    activity.context?.label?.takeIf { it.isNotBlank() }?.let { label ->
                        Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 10.sp)
                    }
                }
                // The chevron repeats the card's own click action, so it always opens the same
                // target as tapping the card body.
                IconButton(onClick = {
                    openSubject(activity, onReview, activity.context, onPlaylist, onTitle, onProfile)
                }) {
                    Icon(Icons.Default.ChevronRight, null)
                }
            }
            // The body is skipped when null or blank and is limited to three lines.
            activity.body?.takeIf { it.isNotBlank() }?.let { body ->
                Text(
                    body,
                    fontSize = 13.sp,
                    lineHeight = 21.sp,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The poster row is drawn only when context has at least one poster; a null context or
            // an empty list omits the row entirely.
            activity.context?.posters
                ?.takeIf { it.isNotEmpty() }
                ?.let { posters ->
                    ReferenceArtworkRow(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // At most three posters are shown, each with equal weight: one poster
                        // fills the row, and three split it into thirds. Each poster opens its own
                        // titleUid through onTitle rather than going through openSubject.
                        posters.take(3).forEach { poster ->
                            MovieBoxImage(
                                "activity-title-${poster.titleUid}",
                                poster.title,
                                Modifier
                                    .weight(1f)
                                    .height(72.dp)
                                    .clickable { onTitle(poster.titleUid) },
                                remoteUrl = poster.posterUrl,
                            )
                        }
                    }
                }
        }
    }
}

// Opens the most specific target: review, playlist, title, then the actor's profile.
private fun openSubject(
    item: FollowingActivityItem,
    onReview: (String) -> Unit,
    context: SocialReviewFeedContext?,
    onPlaylist: (String) -> Unit,
    onTitle: (String) -> Unit,
    onProfile: (String) -> Unit,
) {
    // A review wins only when subjectType is exactly "review" and subjectUid has non-whitespace
    // text; for example, type "review" with uid "" falls through to the context checks.
    val reviewId = item.subjectUid
    if (item.subjectType == "review" && !reviewId.isNullOrBlank()) {
        onReview(reviewId)
        return
    }
    when {
        // Context ids are only null-checked and come before the playlist subject check. A context
        // with both playlistUid and titleUid opens the playlist, and a context titleUid beats a
        // subject of type "playlist".
        context?.playlistUid != null -> onPlaylist(context.playlistUid)
        context?.titleUid != null -> onTitle(context.titleUid)
        // This case is reached only when context is null or has neither id; anything left over
        // falls back to the actor's profile.
        item.subjectType == "playlist" && !item.subjectUid.isNullOrBlank() -> onPlaylist(item.subjectUid)
        else -> onProfile(item.actor.userUid)
    }
}
