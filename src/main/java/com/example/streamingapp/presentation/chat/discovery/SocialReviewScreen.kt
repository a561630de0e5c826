/*
 * The social review page: loads one review with its public likers when the uid changes, and shows
 * a top bar with a back button over the body that SocialReviewBody draws. The review card
 * holds the body, a spoiler notice and the publication date; each public liker is a tappable
 * avatar with a name that opens the profile.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.social.SocialPersonCard
import com.example.streamingapp.domain.model.social.SocialReviewDetail
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors
import com.example.streamingapp.presentation.theme.MovieBoxColors

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SocialReviewScreen(
    reviewUid: String,
    viewModel: SocialReviewViewModel,
    onOpenProfile: (String) -> Unit,
    onBack: () -> Unit,
) {
    LaunchedEffect(reviewUid) { viewModel.load(reviewUid) }
    val state = viewModel.state.collectAsState()
    val colors = LocalMovieBoxColors.current
    val body = remember(state, onOpenProfile, colors) { SocialReviewBody(state, onOpenProfile, colors) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("نقد") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "بازگشت") }
                },
            )
        },
    ) { padding -> body(padding) }
}

/** The review's own text, with a spoiler notice above it and the publication date below. */
@Composable
internal fun SocialReviewCardContent(review: SocialReviewDetail, colors: MovieBoxColors) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (review.hasSpoiler) Text("این نقد داستان را لو می‌دهد", color = colors.warning, style = MaterialTheme.typography.labelMedium)
        Text(review.body, color = colors.textPrimary, style = MaterialTheme.typography.bodyLarge)
        review.publishedAt?.let { Text(it, color = colors.textSecondary, style = MaterialTheme.typography.labelSmall) }
    }
}

/** One public liker: a round avatar over the name, both opening the liker's profile. */
@Composable
internal fun SocialReviewLikerItem(liker: SocialPersonCard, onProfile: (String) -> Unit) {
    Column(
        modifier = Modifier.widthIn(max = 88.dp).clickable { onProfile(liker.userUid) },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        MovieBoxImage(
            stableKey = liker.userUid,
            title = "تصویر ${liker.displayName}",
            modifier = Modifier.size(48.dp).clip(CircleShape),
            remoteUrl = liker.avatarUrl,
        )
        Text(liker.displayName, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelMedium)
    }
}

/** A person chip's label: the display name. */
@Composable
internal fun SocialReviewChipLabel(card: SocialPersonCard) {
    Text(card.displayName, maxLines = 1, overflow = TextOverflow.Ellipsis)
}
