/*
 * Builds one scrolling column for the following feed from a PeopleDiscoveryUiState. It holds a
 * header, an optional ribbon of followed users in playback, filter chips, loading and per-section
 * error blocks, then followed sessions and activity rows. A single saved filter value decides what
 * appears: it narrows activity items by their feedFilter(), decides whether sessions may show, and
 * hides activity rows entirely under ONLINE. Every tap goes up through the callback parameters, so
 * the filter is the only state kept here. The empty message shows only when nothing would render
 * and neither loading nor an activity error is showing.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.example.streamingapp.R
import com.example.streamingapp.domain.model.social.FollowingActivityKind
import com.example.streamingapp.presentation.performance.LocalMotionPolicy
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors

/**
 * Feed of followed users' live sessions and social activity, filterable by [FollowingFeedFilter].
 */
@Composable
fun FollowingActivityFeed(
    state: PeopleDiscoveryUiState,
    onRefresh: () -> Unit,
    onReply: (String, String) -> Unit,
    onOpenProfile: (String) -> Unit,
    onOpenPlaylist: (String) -> Unit,
    onOpenTitle: (String) -> Unit,
    onOpenReview: (String) -> Unit,
    onWatchRequest: (String) -> Unit,
    onOpenActivity: ((String) -> Unit)? = null,
) {
    // rememberSaveable keeps the chosen filter across recomposition and configuration changes,
    // starting from ALL.
    var activeFilter by rememberSaveable { mutableStateOf(FollowingFeedFilter.ALL) }
    // Only watchers who are followed and have started playback count, and this one list feeds both
    // the ribbon and the session cards below.
    val followedOnline = state.onlineWatchers.filter { it.isFollowed && it.hasStartedPlayback }
    // Under ALL every item passes; otherwise an item stays only when its feedFilter() equals the
    // chosen filter, so choosing WATCHING keeps just the items mapped to WATCHING.
    val visibleActivity = state.followingActivity.filter { item ->
        activeFilter == FollowingFeedFilter.ALL || item.feedFilter() == activeFilter
    }
    // Session cards are allowed only under ALL, ONLINE or WATCHING; any other filter hides them
    // even when followedOnline has entries.
    val canShowOnline = activeFilter in setOf(
        FollowingFeedFilter.ALL, FollowingFeedFilter.ONLINE, FollowingFeedFilter.WATCHING,
    )
    val colors = LocalMovieBoxColors.current
    val motion = LocalMotionPolicy.current
    LazyColumn(
        modifier = Modifier.fillMaxSize().testTag("following-feed"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        contentPadding = PaddingValues(bottom = 24.dp),
    ) {
        // Every lazy item gets a fixed string key so LazyColumn keeps item identity as the
        // optional blocks below appear and disappear.
        item(key = "following-header") { FollowingHeader(onRefresh) }
        // The ribbon ignores the filter and shows under any choice as long as someone followed is
        // in playback.
        if (followedOnline.isNotEmpty()) {
            item(key = "following-ribbon") {
                FollowingOnlineRibbon(followedOnline, onOpenProfile, colors)
            }
        }
        item(key = "following-filters") {
            FollowingFilterRow(activeFilter) { activeFilter = it }
        }
        // The scope notice appears for every filter except ALL.
        if (activeFilter != FollowingFeedFilter.ALL) {
            item(key = "following-filter-scope") {
                Text(
                    stringResource(R.string.following_filter_scope_notice),
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.padding(horizontal = 22.dp).testTag("following-filter-scope"),
                )
            }
        }
        // Loading does not hide the lists: rows already in state still render below the loading
        // block.
        if (state.isLoading) {
            item(key = "following-loading") {
                MovieBoxLoadingBlock(
                    message = stringResource(R.string.following_loading),
                    modifier = Modifier.padding(top = 28.dp),
                )
            }
        }
        // Errors are looked up by exact section key, and the two sections are independent, so both
        // blocks can show at once, each retrying through onRefresh.
        if (state.sectionErrors.containsKey("following_activity")) {
            item(key = "following-error") {
                MovieBoxErrorBlock(
                    title = stringResource(R.string.following_error_title),
                    message = stringResource(R.string.following_error_detail),
                    actionText = stringResource(R.string.social_action_refresh),
                    onAction = onRefresh,
                )
            }
        }
        if (state.sectionErrors.containsKey("online_watchers")) {
            item(key = "following-watchers-error") {
                MovieBoxErrorBlock(
                    title = stringResource(R.string.watchers_error_title),
                    message = stringResource(R.string.watchers_error_detail),
                    actionText = stringResource(R.string.social_action_refresh),
                    onAction = onRefresh,
                )
            }
        }

        // Keys come from sessionPublicUid, so each session needs a distinct uid in the list. The
        // watch request fires only when the watcher has a titleUid; a null titleUid makes the tap
        // do nothing.
        if (canShowOnline) {
            items(
                followedOnline,
                key = { "followed-session-${it.sessionPublicUid}" },
            ) { watcher ->
                YouAreNotAloneCard(
                    watcher = watcher,
                    policy = motion,
                    onViewProfile = onOpenProfile,
                    onWatchWithFriend = { watcher.titleUid?.let(onWatchRequest) },
                )
            }
        }

        // Under ONLINE the activity rows are skipped entirely, leaving the ribbon and session
        // cards.
        if (activeFilter != FollowingFeedFilter.ONLINE) {
            items(
                visibleActivity,
                key = { "event-${it.activityUid}" },
            ) { item ->
                when (item.kind) {
                // Comments, replies and buzz share one row type, and it is the only row wired to
                // onReply.
                FollowingActivityKind.COMMENT,
                FollowingActivityKind.COMMENT_REPLY,
                FollowingActivityKind.BUZZ,
                -> FeedBuzzRow(
                    item = item,
                    policy = motion,
                    onReply = onReply,
                    onAvatarTap = onOpenProfile,
                )
                FollowingActivityKind.COMMENT_REACTED -> FeedReactedRow(
                    item = item,
                    policy = motion,
                    onAvatarTap = onOpenProfile,
                )
                // Reviews open through onOpenReview with no avatar callback, unlike the comment
                // rows.
                FollowingActivityKind.REVIEW -> ReviewActivityCard(
                    item = item,
                    onOpenReview = onOpenReview,
                )
                FollowingActivityKind.PLAYLIST_CREATED,
                FollowingActivityKind.PLAYLIST_UPDATED,
                -> PlaylistActivityCard(
                    item = item,
                    onOpenPlaylist = onOpenPlaylist,
                    onOpenTitle = onOpenTitle,
                )
                // High ratings reuse the discovery title card and pass only the stream visibility
                // part of the motion policy.
                FollowingActivityKind.HIGH_RATING -> DiscoveryTitleCard(
                    title = item,
                    onClick = onOpenTitle,
                    onAvatarTap = onOpenProfile,
                    streamVisibilityPolicy = motion.streamVisibilityPolicy,
                )
                // UNKNOWN items draw nothing but still occupy a keyed lazy item.
                FollowingActivityKind.UNKNOWN -> Unit
                }
            }
        }
        // For example, with WATCHING chosen, no matching activity and two followed sessions,
        // canShowOnline is true and followedOnline is non-empty, so no message shows. An
        // online_watchers error alone does not suppress the message.
        if (!state.isLoading &&
            !state.sectionErrors.containsKey("following_activity") &&
            visibleActivity.isEmpty() &&
            (!canShowOnline || followedOnline.isEmpty())
        ) {
            item(key = "following-empty") {
                Text(
                    stringResource(R.string.following_empty),
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(horizontal = 22.dp, vertical = 36.dp),
                )
            }
        }
    }
}
