/*
 * Renders the body of a title's details item. It first works out the play button's labels, icon
 * and tint, and whether chat and download are offered, from the movie, its details, the user's
 * interaction and the screen state. It then lays out the primary actions, an optional next-episode
 * button, like/save/seen controls, quick option cards with one expandable panel, and a review
 * composer. The caller owns the MutableState holders: taps here set the sheet flags, toggle a
 * single expanded quick option key, and write or clear the review draft. Taps that need login or a
 * purchase go to onLoginRequired or membership.purchase instead of opening a sheet.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.NotificationsNone
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.PlayCircleOutline
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.MovieDetails
import com.example.streamingapp.domain.model.UserMovieInteraction
import com.example.streamingapp.presentation.chat.LocalChatAccessPolicy
import com.example.streamingapp.presentation.components.ExpandableTextComposer
import com.example.streamingapp.presentation.profile.MembershipAccess
import com.example.streamingapp.presentation.theme.CinematicShapeTokens
import com.example.streamingapp.presentation.theme.toPersianDigits
import kotlin.text.padStart
import kotlin.text.take

/**
 * Reads state for download qualities and comment progress, and calls viewModel only to submit
 * comments; all other effects go through the passed callbacks and state holders.
 */
@Suppress("MAGIC_NUMBER")
@Composable
internal fun LazyItemScope.MovieDetailsItemContent(
    interaction: UserMovieInteraction?,
    movie: Movie,
    details: MovieDetails,
    isInAnyPlaylist: Boolean,
    onPlay: (String, Long, Int) -> Unit,
    viewModel: MovieDetailsViewModel,
    movieId: String,
    interactionState: TitleInteractionUiState,
    onLoginRequired: () -> Unit,
    membership: MembershipAccess,
    onLike: () -> Unit,
    onDislike: () -> Unit,
    onSave: () -> Unit,
    onSeen: () -> Unit,
    onNotSeen: () -> Unit,
    reviewDraft: MutableState<String>,
    state: State<MovieDetailsUiState>,
    showPlaylistSheet: MutableState<Boolean>,
    showAddToChat: MutableState<Boolean>,
    showDownloadSheet: MutableState<Boolean>,
    expandedQuickOption: MutableState<String?>,
    saveWhilePlayingEnabled: Boolean,
    onSaveWhilePlayingChange: (Boolean) -> Unit,
) {
    Column(modifier = Modifier.padding(horizontal = 16.dp)) {
        // This is null when there is no interaction or no playback record, and then the movie
        // branches below fall through to the plain play label.
        val videoTime = interaction?.videoTime
        // Determine action labels based on state
        val isUnreleased = !movie.isReleased
        // Only the exact string "series" counts as a series; any other type, including an unknown
        // one, takes the movie branches.
        val isSeries = movie.type == "series"
        val resumeEpisode = details.resumeEpisode

        // Branch order decides the label. Unreleased titles come first, so they never get a play
        // label, and series are checked before videoTime, so a series ignores movie-level
        // progress. For example, a series whose resumeEpisode has progressMs 0 gets the start
        // label, not the resume label.
        val primaryLabel =
            when {
                isUnreleased ->
                    if (interaction?.willBeNotified == true) "اعلان تنظیم شد ✓" else "اعلان زمان انتشار"
                // A progressMs of zero or less counts as not started.
                isSeries && resumeEpisode != null && resumeEpisode.progressMs > 0 -> "ادامه تماشا"
                isSeries -> "شروع تماشا"
                // For movies, a record that is not yet watched gives the resume label, a watched
                // record gives the rewatch label, and no record gives the plain label.
                videoTime != null && !videoTime.isWatched -> "ادامه تماشا"
                videoTime?.isWatched == true -> "تماشای دوباره"
                else -> "تماشا"
            }

        // Subtitle for the primary button: the episode and season to resume for a series, the
        // resume position for a movie, or null when there is nothing to show.
        val secondaryLabel =
            when {
                isUnreleased -> null
                // 1. Series with Resume Episode (Highest priority)
                isSeries &&
                    resumeEpisode != null &&
                    resumeEpisode.progressMs > 0 &&
                    resumeEpisode.seasonNumber != null &&
                    resumeEpisode.episodeNumber != null -> {
                    "قسمت ${resumeEpisode.episodeNumber!!.toInt().toPersianDigits()} فصل ${resumeEpisode.seasonNumber!!.toInt().toPersianDigits()}"
                }
                // 2. Movie with Progress
                !isSeries && videoTime != null && !videoTime.isWatched -> {
                    // Integer division truncates. For example, currentTimeMs 754321 gives 754
                    // seconds, which is 12 minutes and 34 seconds, shown as 12:34 in Persian
                    // digits. Seconds are padded with the Persian zero, so 5 seconds shows as 05.
                    val pTotalSeconds = videoTime.currentTimeMs / 1000
                    val pMinutes = pTotalSeconds / 60
                    val pSeconds = pTotalSeconds % 60
                    "${pMinutes.toPersianDigits()}:${pSeconds.toPersianDigits().padStart(2, '۰')}"
                }
                // 3. Fallback (e.g. series without resume data)
                else -> null
            }

        // Only the label depends on isInAnyPlaylist; the same onAddToPlaylist handler opens the
        // playlist sheet in both cases.
        val addToPlaylistLabel =
            if (isInAnyPlaylist) {
                "حذف از لیست من"
            } else {
                "افزودن به لیست من"
            }
        // Used here for the primary actions; the quick options row reads the policy again.
        val chatAccess = LocalChatAccessPolicy.current
        // Hidden for series, and for movies whose quality list is empty or holds only blank URLs.
        val showDownloadButton =
            !isSeries && state.value.downloadQualities.any { it.downloadUrl.isNotBlank() }
        // Unreleased titles show a bell instead of a play icon: the filled active bell once
        // willBeNotified is true, the empty bell otherwise.
        val playlistActionIcon =
            if (isUnreleased) {
                if (interaction?.willBeNotified == true) Icons.Filled.NotificationsActive else Icons.Filled.NotificationsNone
            } else {
                Icons.Outlined.PlayCircleOutline
            }
        // Released titles use a fixed purple tint; unreleased ones follow the theme's secondary
        // colour.
        val playlistActionTint = if (isUnreleased) MaterialTheme.colorScheme.secondary else Color(0xFF8B5CF6)

        // --- Primary Actions ---
        TitlePrimaryActions(
            watchLabel = primaryLabel,
            watchSubtitle = secondaryLabel,
            playlistLabel = addToPlaylistLabel,
            showChat = chatAccess.canUseChat,
            showDownload = showDownloadButton,
            onWatch =
                PlayCurrentTitleAction(
                    movie = movie,
                    details = details,
                    onPlay = onPlay,
                    viewModel = viewModel,
                    movieId = movieId,
                    interaction = interaction,
                ),
            onPlaylist = { if (interactionState.isAuthenticated) showPlaylistSheet.value = true else onLoginRequired() },
            onChat = { if (membership.chatRequiresPurchase) membership.purchase() else showAddToChat.value = true },
            onDownload = { if (membership.canDownload) showDownloadSheet.value = true else membership.purchase() },
            watchIcon = playlistActionIcon,
            watchColor = playlistActionTint,
        )

        // Shown only when a suggestion exists and the title is a series. It plays that episode
        // from position 0L, with -1 as the third onPlay argument.
        details.nextEpisodeSuggestion?.takeIf { movie.type == "series" }?.let { nextEpisode ->
            Spacer(Modifier.height(10.dp))
            OutlinedButton(
                onClick = { onPlay(nextEpisode.episodeId, 0L, -1) },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(CinematicShapeTokens.buttonRadius),
                content = nextEpisodeButtonContent(nextEpisode),
            )
        }

        Spacer(Modifier.height(12.dp))
        // Compact variant of the like, dislike, save and seen controls; when the user is not
        // signed in, they route to onLoginRequired.
        MovieInteractionActions(
            state = interactionState,
            onLike = onLike,
            onDislike = onDislike,
            onSave = onSave,
            onSeen = onSeen,
            onNotSeen = onNotSeen,
            onLoginRequired = onLoginRequired,
        )

        Spacer(modifier = Modifier.height(14.dp))

        // --- Quick Options ---
        val quickOptionSpacing = 10.dp
        // Each card takes weight(1f), so the cards share the width equally; without chat access,
        // the save card fills the whole row.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(quickOptionSpacing),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Online Users Option
            if (LocalChatAccessPolicy.current.canUseChat) {
                // Tapping the open card clears the key, and tapping the other card replaces it, so
                // at most one panel is open.
                DetailQuickOptionCard(
                    label = "نمایش من به کاربران آنلاین",
                    icon = Icons.Outlined.Visibility,
                    isSelected = expandedQuickOption.value == "online",
                    modifier = Modifier.weight(1f),
                    onClick = {
                        expandedQuickOption.value =
                            if (expandedQuickOption.value == "online") null else "online"
                    },
                )
            }

            // Save While Playing Option
            DetailQuickOptionCard(
                label = "ذخیره همزمان با پخش",
                icon = Icons.Filled.Download,
                isSelected = expandedQuickOption.value == "save",
                modifier = Modifier.weight(1f),
                onClick = {
                    expandedQuickOption.value =
                        if (expandedQuickOption.value == "save") null else "save"
                },
            )
        }

        // Accordion Logic: the online option is hidden when chat is not available
        var visibleQuickOption = expandedQuickOption.value
        // The stored key can still be "online" after chat access is lost. It is masked only
        // locally and never written back, so the panel reappears if access returns.
        if (visibleQuickOption == "online" && !LocalChatAccessPolicy.current.canUseChat) {
            visibleQuickOption = null
        }
        // During the exit animation, the content is still composed with the current value, so
        // QuickOptionsContent can receive a null type.
        AnimatedVisibility(
            visible = visibleQuickOption != null,
        ) {
            quickOptionAnimatedContent(
                quickOption = visibleQuickOption.orEmpty(),
                interactionState = interactionState,
                movieId = movieId,
                movie = movie,
                saveWhilePlayingEnabled = saveWhilePlayingEnabled,
                onSaveWhilePlayingChange = onSaveWhilePlayingChange,
            ).invoke(this)
        }

        // Reuses the quick option spacing so the composer keeps the same gap whether or not a
        // panel is open.
        Spacer(modifier = Modifier.height(quickOptionSpacing))
        // The draft is cut to 5000 characters on every change, so longer pasted text is truncated.
        // On submit, the comment is sent as non-spoiler and the draft is cleared at once, without
        // waiting for the submission to finish.
        ExpandableTextComposer(
            value = reviewDraft.value,
            onValueChange = { reviewDraft.value = it.take(5000) },
            placeholder = "نظر یا نقد خود را درباره این عنوان بنویسید…",
            title = "نوشتن نقد",
            leadingIcon = Icons.Outlined.Edit,
            enabled = movie.commentsEnabled,
            isSubmitting = state.value.isSubmittingComment,
            onSubmit = {
                viewModel.submitComment(movieId, it, hasSpoiler = false)
                reviewDraft.value = ""
            },
        )
        // When comments are disabled, the composer above is disabled as well, and this
        // error-coloured note explains why.
        if (!movie.commentsEnabled) {
            Text(
                "ثبت نقد برای این عنوان بسته است.",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
