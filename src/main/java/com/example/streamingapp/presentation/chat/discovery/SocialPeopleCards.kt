/*
 * Two composables render a discovered person as a tappable card or list row, each ending in the
 * shared follow button below. Both take the person, that person's follow status string and a busy
 * flag from the caller, and report taps only by passing the person's uid to onProfile or onFollow.
 * Neither keeps any state of its own, so whatever these callbacks change reaches the screen only
 * when the caller passes in a new status or busy value.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.CompatiblePerson
import com.example.streamingapp.domain.model.social.SocialPersonCard
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors

/**
 * Renders a fixed 144dp-wide card whose whole body, except the button, opens the profile, tagged
 * for tests by publicUserUid.
 */
@Composable
internal fun CompatibleCinemaCard(
    person: CompatiblePerson,
    followStatus: String?,
    busy: Boolean,
    onProfile: (String) -> Unit,
    onFollow: (String) -> Unit,
) {
    val colors = LocalMovieBoxColors.current
    Surface(
        modifier = Modifier
            .width(144.dp)
            .testTag("compatible-person-${person.publicUserUid}"),
        shape = RoundedCornerShape(16.dp),
        color = colors.surface,
    ) {
        // The image and gradient use matchParentSize, so they add nothing to this Box's size; the
        // Column and the 264dp minimum decide it, and the avatar then fills that area.
        Box(
            modifier = Modifier
                .heightIn(min = 264.dp)
                .clickable { onProfile(person.publicUserUid) },
            contentAlignment = Alignment.TopStart,
        ) {
            MovieBoxImage(
                stableKey = person.publicUserUid,
                title = "تصویر ${person.displayName}",
                modifier = Modifier.matchParentSize(),
                remoteUrl = person.avatarUrl,
            )
            // Drawn over the avatar, this fades from transparent to the surface color so the text
            // lower in the card stays readable on any picture.
            Box(
                Modifier
                    .matchParentSize()
                    .background(
                        Brush.verticalGradient(listOf(Color.Transparent, colors.surface.copy(alpha = 0.80f), colors.surface)),
                    ),
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(5.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Pushes the text block down so the top of the card shows the avatar uncovered by
                // text.
                Spacer(Modifier.height(84.dp))
                Text(
                    person.displayName,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    person.strengthLabel,
                    style = MaterialTheme.typography.labelSmall,
                    color = colors.socialAccent,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Shows at most two shared genres, for example ["Drama", "Crime", "War"] becomes
                // "Drama • Crime"; an empty list joins to a blank string, so reasonLabel is shown
                // instead.
                Text(
                    text = person.sharedGenres.take(2).joinToString(" • ").ifBlank { person.reasonLabel },
                    style = MaterialTheme.typography.labelSmall,
                    color = colors.onSurfaceVariant,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // The poster row is left out entirely when there are no titles, so no empty 40dp
                // strip is reserved.
                if (person.representativeTitles.isNotEmpty()) {
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                        // Caps the strip at three 28dp posters, which fits inside the card's width
                        // after its padding.
                        person.representativeTitles.take(3).forEach { title ->
                            MovieBoxImage(
                                title.publicUid,
                                "پوستر ${title.title}",
                                Modifier
                                    .width(28.dp)
                                    .height(40.dp)
                                    .clip(RoundedCornerShape(4.dp)),
                                title.imageKey,
                                title.posterUrl,
                            )
                        }
                    }
                }
                SocialFollowButton(person.publicUserUid, followStatus, busy, onProfile, onFollow, Modifier.fillMaxWidth())
            }
        }
    }
}

/**
 * Renders a compact row for a SocialPersonCard; both the circular avatar and the text column open
 * the profile, while the trailing button handles follow taps on its own.
 */
@Composable
internal fun SocialPersonReferenceRow(
    person: SocialPersonCard,
    followStatus: String?,
    busy: Boolean,
    onProfile: (String) -> Unit,
    onFollow: (String) -> Unit,
) {
    val colors = LocalMovieBoxColors.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 80.dp)
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MovieBoxImage(
            stableKey = person.userUid,
            title = "تصویر ${person.displayName}",
            modifier = Modifier
                .size(48.dp)
                .clip(CircleShape)
                .clickable { onProfile(person.userUid) },
            remoteUrl = person.avatarUrl,
        )
        Column(
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 48.dp)
                .clickable { onProfile(person.userUid) },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = person.displayName,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Bold,
            )
            // Picks the first non-null of strengthLabel, then activityLabel; Text needs a String,
            // so reasonLabel is the non-null fallback when both are null.
            Text(
                text = person.strengthLabel ?: person.activityLabel ?: person.reasonLabel,
                color = colors.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Given no modifier, the button sizes to its label here, unlike the card where it fills
        // the width.
        SocialFollowButton(person.userUid, followStatus, busy, onProfile, onFollow)
    }
}

/**
 * The first callback is run for ACCEPTED and PENDING statuses; both callers pass their onProfile
 * there, so in those states a tap opens the profile rather than calling onFollow.
 */
@Composable
private fun SocialFollowButton(
    userUid: String,
    status: String?,
    busy: Boolean,
    onUnfollow: (String) -> Unit,
    onFollow: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A null or any other status is not in the set, so the tap goes to onFollow.
    val unfollow = status in setOf("ACCEPTED", "PENDING")
    Button(
        onClick = { if (unfollow) onUnfollow(userUid) else onFollow(userUid) },
        modifier = modifier.heightIn(min = 48.dp),
        enabled = !busy,
        shape = RoundedCornerShape(11.dp),
        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 0.dp),
    ) {
        // The busy label takes precedence over the status, matching the disabled state while busy
        // is true, so repeat taps cannot fire during that time.
        val label = when {
            busy -> "در حال ثبت…"
            status == "ACCEPTED" -> "دنبال می‌کنید"
            status == "PENDING" -> "در انتظار تأیید"
            else -> "دنبال کردن"
        }
        Text(label, maxLines = 1, style = MaterialTheme.typography.labelSmall)
    }
}
