/*
 * Renders the social review screen's body from a single UI state holder, reading its current value
 * on every composition so state changes redraw the screen. Exactly one of three views appears,
 * chosen by a fixed order of checks. The review view stacks the author row, the review card, the
 * like count and, when present, a scrolling row of public likers. Both the author row and each
 * liker item report taps through the same profile callback with a user uid.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.theme.CinematicCard
import com.example.streamingapp.presentation.theme.MovieBoxColors
import com.example.streamingapp.presentation.theme.toPersianDigits

// Scaffold body of the social review screen: loading, error or the review with its public likers.
internal class SocialReviewBody(
    private val state: State<SocialReviewUiState>,
    private val onProfile: (String) -> Unit,
    private val colors: MovieBoxColors,
) {
    /**
     * Declared as an operator so the caller can invoke the instance like a function with the
     * scaffold's padding.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Scaffold padding is applied first so content stays clear of the bars. Centering only
        // shows for the spinner and the error text, because the review column fills the whole box.
        Box(
            Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.Center,
        ) {
            // The order sets precedence: if loading is true while an error is also set, only the
            // spinner shows. With no loading, no error and a null review, the box stays empty.
            when {
                state.value.loading -> CircularProgressIndicator()

                // The state is read again here, so the earlier null check cannot narrow the type,
                // and the elvis fallback keeps the argument a non-null String.
                state.value.error != null -> Text(
                    state.value.error ?: "",
                    color = MaterialTheme.colorScheme.error,
                )

                else -> state.value.review?.let { r ->
                    Column(
                        Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState())
                            .padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // The whole row is the tap target, with a 48dp minimum height, and it
                        // opens the author's profile by uid.
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .heightIn(min = 48.dp)
                                .clickable(role = Role.Button) { onProfile(r.author.userUid) },
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The avatar is looked up by the author's uid, with the known avatar
                            // URL as a starting value, and is clipped to a circle with an accent
                            // ring.
                            MovieBoxImage(
                                stableKey = r.author.userUid,
                                title = "تصویر ${r.author.displayName}",
                                modifier = Modifier
                                    .size(48.dp)
                                    .clip(CircleShape)
                                    .border(1.dp, colors.socialAccent, CircleShape),
                                remoteUrl = r.author.avatarUrl,
                            )
                            Text(
                                r.author.displayName,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                        CinematicCard(Modifier.fillMaxWidth()) {
                            // The review body is drawn by the shared card content, which gets the
                            // same colors object.
                            SocialReviewCardContent(r, colors)
                        }
                        // The like count goes through toPersianDigits and is then followed by the
                        // Persian word for likes.
                        Text(
                            "${r.likesCount.toPersianDigits()} پسند",
                            color = MaterialTheme.colorScheme.primary,
                        )
                        // The heading and the row are both skipped when there are no public
                        // likers, so no empty section appears.
                        if (state.value.publicLikers.isNotEmpty()) {
                            Text(
                                "پسندیده‌شده توسط پروفایل‌های عمومی",
                                fontWeight = FontWeight.Bold,
                            )
                            LazyRow(
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                // Items are keyed by userUid, so each uid must appear only once in
                                // publicLikers, because LazyRow rejects duplicate keys.
                                items(
                                    state.value.publicLikers,
                                    key = { it.userUid },
                                ) { liker ->
                                    SocialReviewLikerItem(
                                        liker = liker,
                                        onProfile = onProfile,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
