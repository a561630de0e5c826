/*
 * Draws the top of a social profile popup and a horizontal row of that profile's public playlists,
 * as two separate composables that share only the theme colors from LocalMovieBoxColors. The
 * header stacks a cropped backdrop image that fades into the background color, a circular avatar
 * overlapping its lower edge, then the display name and an optional username. The playlist row
 * keeps only public entries. For each one it builds an ordered, de-duplicated list of poster URLs
 * for CompactPlaylistPoster, and a tap passes the playlist UID to onOpen.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.R
import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.editorial.CompactPlaylistPoster
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors

@Composable
fun SocialProfilePopupHeader(
    profile: CanonicalSocialProfile,
) {
    val colors = LocalMovieBoxColors.current
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // The outer box is 140dp tall but the backdrop is only 116dp, so the 112dp avatar aligned
        // to BottomCenter spans 28dp to 140dp: it covers the backdrop's lower 88dp and hangs 24dp
        // below it.
        Box(Modifier.fillMaxWidth().height(140.dp).testTag("social-profile-popup-header")) {
            Box(
                Modifier.fillMaxWidth().height(116.dp).clip(RoundedCornerShape(18.dp))
                    .testTag("social-profile-popup-backdrop"),
            ) {
                Image(
                    painter = painterResource(R.drawable.social_cinema_header),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
                // Drawn after the Image so it sits on top, fading from transparent to the
                // background color so the backdrop's lower edge blends into the surface behind it.
                Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, colors.background))))
            }
            MovieBoxImage(
                profile.userUid,
                "تصویر ${profile.displayName}",
                Modifier.align(Alignment.BottomCenter).size(112.dp).clip(CircleShape)
                    .border(2.dp, colors.socialAccent, CircleShape).testTag("social-profile-popup-avatar"),
                remoteUrl = profile.avatarUrl,
            )
        }
        Text(profile.displayName, Modifier.padding(top = 8.dp), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
        // Shown only when the username is non-null and not blank; the leading left-to-right mark
        // keeps "@" ahead of the handle inside right-to-left text.
        profile.username?.takeIf(String::isNotBlank)?.let { Text("\u200e@$it", Modifier.padding(top = 3.dp), color = colors.onSurfaceVariant, style = MaterialTheme.typography.bodySmall) }
    }
}

@Composable
fun SocialProfilePublicPlaylists(
    playlists: List<SocialPlaylistSummary>,
    onOpen: (String) -> Unit,
    showTitle: Boolean = true,
) {
    // Matching ignores case, so "public" also counts; with no public playlists the function
    // returns before emitting anything, the title included.
    val publicPlaylists = playlists.filter { it.visibility.equals("PUBLIC", ignoreCase = true) }
    if (publicPlaylists.isEmpty()) return
    if (showTitle) {
        Text("پلی‌لیست‌های عمومی", fontWeight = FontWeight.Bold)
    }
    LazyRow(Modifier.testTag("social-profile-public-playlists"), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // LazyRow needs each key to be unique, so playlistUid values must not repeat within the
        // list.
        items(publicPlaylists, key = { it.playlistUid }) { playlist ->
            val posters = buildList {
                playlist.bannerUrl?.let(::add)
                playlist.cardPosters.forEach { add(it.posterUrl) }
                playlist.posterPreviews.forEach { add(it.posterUrl) }
            }.filter(String::isNotBlank).distinct()
            CompactPlaylistPoster(
                playlist.playlistUid,
                title = playlist.title,
                count = playlist.itemCount,
                cover = posters.firstOrNull(),
                onOpen = { onOpen(playlist.playlistUid) },
                modifier = Modifier.width(140.dp),
                fallbackPosters = posters,
            )
        }
    }
}
