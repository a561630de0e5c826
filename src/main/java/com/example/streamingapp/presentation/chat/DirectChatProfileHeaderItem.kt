/*
 * Draws the top header of a direct chat as lazy-list item content: a cropped cover image fading
 * into the screen background, a back button, a circular avatar with an optional online dot, and
 * the contact's name and handle. Each shown value comes from the optional profile first and from
 * the chat identity when the profile or that field is missing. The class keeps no state; taps
 * leave only through onBack and onOpenImage.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.streamingapp.R
import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.theme.MovieBoxColors

/**
 * Implements the composable item-content function type, so an instance can be passed straight to a
 * lazy list item; its inputs are fixed at construction and read on each recomposition.
 */
private class DirectChatProfileHeaderItem(
    private val colors: MovieBoxColors,
    private val onBack: () -> Unit,
    private val profile: CanonicalSocialProfile?,
    private val identity: ChatIdentity,
    private val onOpenImage: () -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope
    ) {
        // Box draws children in declaration order, so the gradient paints over the cover and the
        // button, avatar and texts sit on top; the 260dp height leaves room below the 155dp cover
        // for the avatar overhang and the text column.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(260.dp)
        ) {
            // Background
            Image(
                painter = painterResource(id = R.drawable.social_cinema_header),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(155.dp),
                contentScale = ContentScale.Crop
            )

            // Overlay
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(155.dp)
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Transparent,
                                colors.background
                            )
                        )
                    )
            )

            // TopBar actions
            IconButton(
                onClick = onBack,
                modifier = Modifier.padding(8.dp)
            ) {
                Icon(
                    Icons.Default.ArrowBack,
                    contentDescription = null
                )
            }

            // Avatar
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 82.dp)
            ) {
                // With 82dp top padding the 112dp avatar spans 82dp to 194dp, overlapping the
                // cover's lowest 73dp. imageUrl falls back to identity.imageUrl when avatarUrl is
                // null, empty or whitespace, because orEmpty turns null into an empty string
                // before ifBlank checks it; rememberKey likewise prefers userUid over
                // identity.stableKey.
                MovieBoxImage(
                    stableKey = profile?.userUid ?: identity.stableKey,
                    title = "تصویر ${profile?.displayName ?: identity.title}",
                    modifier = Modifier
                        .size(112.dp)
                        .clip(CircleShape)
                        .border(
                            2.dp,
                            colors.socialAccent,
                            CircleShape
                        )
                        .clickable(onClick = onOpenImage),
                    localPath = identity.localImageKey,
                    remoteUrl = profile?.avatarUrl.orEmpty().ifBlank { identity.imageUrl }
                )

                // Shown only when a profile exists and reports online; a null profile counts as
                // offline.
                if (profile?.isOnline == true) {
                    // Aligned to the avatar Box's bottom end; the 3dp border in the theme
                    // background colour draws a ring that sets the dot apart from the avatar edge.
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .size(18.dp)
                            .clip(CircleShape)
                            .background(colors.success)
                            .border(
                                3.dp,
                                MaterialTheme.colorScheme.background,
                                CircleShape
                            )
                    )
                }
            }

            // Texts
            Column(
                modifier = Modifier.align(Alignment.BottomCenter),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Same fallback as the avatar description: profile display name, else identity
                // title.
                Text(
                    profile?.displayName ?: identity.title,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold
                )

                // A username gets an @ prefix behind U+200E, the left-to-right mark, so the @
                // stays in front of the name in right-to-left text; the publicIdentifier fallback
                // is shown as is, with no prefix.
                Text(
                    profile?.username?.let { "\u200E@$it" } ?: identity.publicIdentifier,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
