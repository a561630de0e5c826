/*
 * Pairs the current playlist page state with the callback that loads more.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.PlaylistPlay
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Layers
import androidx.compose.material.icons.outlined.Sort
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.PlaylistSearchSuggestion
import com.example.streamingapp.domain.model.social.SocialPlaylistSummary
import com.example.streamingapp.presentation.chat.ChatDestinationTab
import com.example.streamingapp.presentation.components.PlaylistOwnerAvatar
import com.example.streamingapp.presentation.performance.LocalMotionPolicy
import com.example.streamingapp.presentation.theme.CinematicPalette
import com.example.streamingapp.presentation.theme.isoToJalali
import com.example.streamingapp.presentation.theme.toPersianDigits
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.fillMaxHeight
import com.example.streamingapp.domain.model.social.SocialPlaylistCardPoster
import com.example.streamingapp.presentation.components.MovieBoxImage
import kotlinx.coroutines.delay

data class UserPlaylistBrowser(
    val state: UserPlaylistPageState,
    val load: () -> Unit,
)

/*
 * Renders the playlist area of the discovery screen: a row of sub-tabs, a sort dropdown, and cards
 * for user-made playlists, which it loads page by page. rememberUserPlaylistBrowser holds a page
 * state that is thrown away whenever the repository identity, sort, version or search selection
 * changes. It fetches page one on its own while active and returns a snapshot of that state with
 * an onRefresh callback that fetches the following page. loadUserPlaylists is the only writer of
 * that state and merges each page into the list. Each UserPlaylistReferenceCard shows a poster
 * fan, an owner row, a rotating set of texts with arrow buttons, and a footer with the date and
 * counts.
 */
/**
 * Accent color shared by the owner avatar ring, the title icon and the like icon on the cards
 * below. It is internal, so other files in the same module can use it too.
 */
internal val UserPlaylistAccent = Color(0xFFB15CF4)

/**
 * Draws one equal-width tab per DiscoveryPlaylistTab entry, in enum order, and marks the one equal
 * to selected. Only EDITORIAL gets its own label and icon. Every other entry falls to the else
 * branches and shares the second label and the Groups icon, so a new entry needs its own branch
 * here to look different.
 */
@Composable
fun PlaylistDiscoveryTabs(
    selected: DiscoveryPlaylistTab,
    onSelect: (DiscoveryPlaylistTab) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top,
    ) {
        for (tab in DiscoveryPlaylistTab.entries) {
            // The click lambda is remembered per onSelect and tab, so each tab keeps the same
            // instance across recompositions. The test tag is built from the enum name, e.g.
            // playlist-subtab-EDITORIAL.
            ChatDestinationTab(
                label =
                    if (tab ==
                        DiscoveryPlaylistTab.EDITORIAL
                    ) {
                        "\u0644\u06CC\u0633\u062A\u200C\u0647\u0627\u06CC \u067E\u06CC\u0634\u0646\u0647\u0627\u062F\u06CC"
                    } else {
                        "\u067E\u0644\u06CC \u0644\u06CC\u0633\u062A \u06A9\u0627\u0631\u0628\u0631\u0627\u0646"
                    },
                icon =
                    if (tab ==
                        DiscoveryPlaylistTab.EDITORIAL
                    ) {
                        Icons.AutoMirrored.Outlined.PlaylistPlay
                    } else {
                        Icons.Outlined.Groups
                    },
                selected = selected == tab,
                onClick = remember(onSelect, tab) { { onSelect(tab) } },
                modifier = Modifier.weight(1f).testTag("playlist-subtab-${tab.name}"),
                false,
            )
        }
    }
}

/**
 * Shows the current sort's label on an outlined button that opens a dropdown of sort choices. The
 * expanded flag lives only in this composable and starts closed. The button sets it, and a dismiss
 * request such as a tap outside, or picking a choice, clears it. The menu items come from PlaylistSortMenuItems, which
 * receives the same flag along with the current sort, onSort and compact.
 */
@Composable
fun PlaylistSortControl(
    sort: PlaylistBrowseSort,
    onSort: (PlaylistBrowseSort) -> Unit,
    compact: Boolean = false,
) {
    var expanded by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Box(contentAlignment = Alignment.TopStart) {
            OutlinedButton(
                onClick = { expanded = true },
                shape = RoundedCornerShape(16.dp),
            ) {
                Icon(
                    Icons.Outlined.Sort,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                )
                Spacer(Modifier.width(6.dp))
                Text(
                    "\u0645\u0631\u062A\u0628\u200C\u0633\u0627\u0632\u06CC: ${sort.label}",
                    fontSize = 12.sp,
                )
                Icon(
                    Icons.Outlined.ExpandMore,
                    contentDescription = null,
                )
            }
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false },
            ) {
                PlaylistSortMenuItems(
                    compact = compact,
                    onSort = {
                        expanded = false
                        onSort(it)
                    },
                    expanded = expanded,
                    sort = sort,
                )
            }
        }
    }
}

/**
 * Builds the paging state for the user-playlist list and returns a snapshot of it plus a refresh
 * action. The state holder is remembered on identity, sort, version and selection, so a change to
 * any of them drops the loaded items and restarts at page 1. Changing version alone forces that
 * reset without changing anything else. A null repository gives an empty state that never loads.
 */
@Composable
fun rememberUserPlaylistBrowser(
    repository: EditorialRepository?,
    sort: PlaylistBrowseSort,
    active: Boolean,
    version: Int,
    selection: PlaylistSearchSuggestion? = null,
): UserPlaylistBrowser {
    val identity = repository?.identityKey
    val state = remember(identity, sort, version, selection) { mutableStateOf(UserPlaylistPageState()) }
    val scope = rememberCoroutineScope()
    // Holds the coroutine of the last manual load. The holder is recreated when state or active
    // changes. The DisposableEffect keyed on it then disposes and cancels the job held by the old
    // holder, so a load for a discarded state or an inactive browser stops. The same effect
    // cancels the job when the composable leaves composition.
    val job = remember(state, active) { mutableStateOf<Job?>(null) }
    DisposableEffect(job) { onDispose { job.value?.cancel() } }

    // Loads the first page automatically. The nextPage == 1 check means it fires only on fresh
    // state, so turning active back on after pages were loaded does not reload. If a key changes
    // mid-request, this coroutine is cancelled, and loadUserPlaylists clears loading before
    // rethrowing.
    LaunchedEffect(identity, sort, active, version, selection) {
        if (active && state.value.nextPage == 1) {
            loadUserPlaylists(
                repository = repository,
                state = state,
                sort = sort,
                query = selection,
            )
        }
    }
    // The returned state is the value read during this composition, so callers recompose whenever
    // loadUserPlaylists writes the holder.
    return UserPlaylistBrowser(
        state = state.value,
        load = remember(active, job, scope, repository, state, sort, selection) {
            {
                // A refresh is ignored while inactive or while the previous manual load is still
                // running, so repeated taps or scroll triggers cannot stack requests.
                // loadUserPlaylists also returns early if the automatic first-page load has set
                // loading. Each accepted call asks for state.value.nextPage, so it loads the next
                // page rather than starting over.
                if (active && job.value?.isActive != true) {
                    job.value =
                        scope.launch {
                            loadUserPlaylists(
                                repository = repository,
                                state = state,
                                sort = sort,
                                query = selection,
                            )
                        }
                }
            }
        },
    )
}

/**
 * Fetches one page and folds it into state. It does nothing without a repository, when the
 * repository is not authenticated, while another load has set loading, or once hasMore is false.
 * Extra calls past the last page therefore return at once.
 */
private suspend fun loadUserPlaylists(
    repository: EditorialRepository?,
    state: MutableState<UserPlaylistPageState>,
    sort: PlaylistBrowseSort,
    query: PlaylistSearchSuggestion?,
) {
    if (
        repository == null ||
        !repository.authenticated ||
        state.value.loading ||
        !state.value.hasMore
    ) {
        return
    }
    // Setting loading before the suspending call is what lets the guard above reject overlapping
    // calls. The previous error is cleared so it does not show during the retry.
    state.value = state.value.copy(loading = true, error = null)
    try {
        val page =
            repository.userPlaylists(
                page = state.value.nextPage,
                sort = sort.key,
                selection = query,
            )
        // Worked example: with nextPage 2 and 20 items held, a page of 20 whose first entry
        // repeats a held playlistUid leaves 39 items, because distinctBy keeps the first
        // occurrence. nextPage then becomes 3. hasMore and totalItems are replaced from the page's
        // pagination each time, so a false hasMore stops further loads.
        state.value =
            state.value.copy(
                loading = false,
                items = (state.value.items + page.data).distinctBy { it.playlistUid },
                nextPage = state.value.nextPage + 1,
                hasMore = page.pagination.hasMore,
                total = page.pagination.totalItems,
            )
    } catch (cause: CancellationException) {
        // Cancellation clears loading so the guard does not block the next attempt, then is
        // rethrown so the coroutine still ends as cancelled. This branch must come before the
        // generic Exception branch, which would otherwise catch it and show an error.
        state.value = state.value.copy(loading = false)
        throw cause
    } catch (error: Exception) {
        // Any other failure keeps the items and nextPage already loaded and sets a fixed error
        // text, so a later refresh retries the same page.
        state.value =
            state.value.copy(
                loading = false,
                error = "\u062F\u0631\u06CC\u0627\u0641\u062A \u067E\u0644\u06CC\u200C\u0644\u06CC\u0633\u062A\u200C\u0647\u0627 \u0627\u0646\u062C\u0627\u0645 \u0646\u0634\u062F\u061B \u062F\u0648\u0628\u0627\u0631\u0647 \u062A\u0644\u0627\u0634 \u06A9\u0646\u06CC\u062F.",
            )
    }
}

/**
 * Card for one user playlist: the poster fan and the owner/title block side by side, an optional
 * row of rotating texts, and a footer with the publish date, likes, comments and an optional
 * manage button. Most parts of the card call onOpen. Only the owner row calls onProfile, and only
 * when profileAvailable holds.
 */
@Composable
fun UserPlaylistReferenceCard(
    playlist: SocialPlaylistSummary,
    onOpen: () -> Unit,
    onProfile: (String) -> Unit,
    showOwner: Boolean,
    modifier: Modifier = Modifier,
    onManage: (() -> Unit)? = null,
) {
    // texts is recomputed only when rotatingTexts changes, so the rotation effect below keeps
    // running through unrelated recompositions.
    val texts =
        remember(playlist.rotatingTexts) {
            playlist.userCardTexts()
        }
    // The current text index survives configuration changes and is keyed by playlistUid, so a card
    // slot reused for a different playlist starts again at 0.
    var textIndex by rememberSaveable(playlist.playlistUid) { mutableIntStateOf(0) }
    val lifecycleOwner = LocalLifecycleOwner.current
    val motionPolicy = LocalMotionPolicy.current
    // Rotation runs only while the lifecycle is at least STARTED. repeatOnLifecycle cancels the
    // block on stop and starts it again on start. rotateUserPlaylistTexts receives a lambda that
    // reads the index when called, not a value fixed at launch.
    LaunchedEffect(playlist.playlistUid, texts, lifecycleOwner) {
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            rotateUserPlaylistTexts(texts = texts, textIndex = { textIndex }) { textIndex = it }
        }
    }
    // The owner row is clickable only when owners are shown, the owner's profile is public and the
    // uid is non-blank. For example, a blank uid leaves the row inert.
    val profileAvailable =
        showOwner && playlist.ownerProfileIsPublic && !playlist.ownerUserUid.isNullOrBlank()
    val openProfile =
        remember(onProfile, playlist) {
            {
                // let skips the call when ownerUserUid is null. The trailing Unit makes the lambda
                // return Unit instead of Unit?, which is the type clickable needs.
                playlist.ownerUserUid?.let(onProfile)
                Unit
            }
        }
    Surface(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 7.dp)
                .testTag("user-playlist-${playlist.playlistUid}"),
        shape = RoundedCornerShape(16.dp),
        color = CinematicPalette.surface,
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The poster fan takes slightly more width than the text column, in a 1.05 to 1
                // weight ratio.
                UserPlaylistPosterFan(playlist, onOpen, Modifier.weight(1.05f))
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .clickable(enabled = profileAvailable, onClick = openProfile),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(7.dp),
                    ) {
                        // The avatar sits inside a 36 dp circle filled with the accent color and
                        // padded by 1.5 dp, so the accent shows as a thin ring around it.
                        Box(
                            modifier =
                                Modifier
                                    .size(36.dp)
                                    .background(
                                        UserPlaylistAccent,
                                        CircleShape,
                                    )
                                    .padding(1.5.dp),
                        ) {
                            PlaylistOwnerAvatar(
                                name = playlist.ownerDisplayName.orEmpty(),
                                avatarUrl = playlist.ownerAvatarUrl,
                                modifier = Modifier.fillMaxSize(),
                            )
                        }
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = playlist.ownerDisplayName ?: "\u0633\u0627\u0632\u0646\u062F\u0647\u0654 \u067E\u0644\u06CC\u200C\u0644\u06CC\u0633\u062A",
                                color = Color.White,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            // The username line appears only for a non-blank username. Any leading
                            // @ is stripped before one is added, so both name and @name display as
                            // @name.
                            playlist.ownerUsername?.takeIf(
                                String::isNotBlank,
                            )?.let { username ->
                                Text(
                                    text = "@${username.removePrefix("@")}",
                                    color = Color(0xFFD6D3E1),
                                    fontSize = 11.sp,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                        }
                    }
                    Row(
                        modifier = Modifier.clickable(onClick = onOpen),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            Icons.Outlined.Layers,
                            contentDescription = null,
                            modifier = Modifier.size(19.dp),
                            tint = UserPlaylistAccent,
                        )
                        Spacer(Modifier.width(5.dp))
                        Text(
                            text = playlist.title,
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 21.sp,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // The description is shown only when it is non-blank, and tapping it opens the
                    // playlist like the title does.
                    playlist.description?.takeIf(String::isNotBlank)?.let { description ->
                        Text(
                            text = description,
                            modifier = Modifier.clickable(onClick = onOpen),
                            color = Color(0xFFE0DDE7),
                            fontSize = 11.sp,
                            lineHeight = 15.sp,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
            // The whole text row is dropped when there are no texts. The arrows appear only when
            // there are at least two texts to switch between.
            if (texts.isNotEmpty()) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    if (texts.size > 1) {
                        // Stepping back wraps around: with three texts, index 0 becomes (0 - 1 +
                        // 3) % 3 = 2. Adding texts.size before the modulo keeps the result
                        // non-negative, because Kotlin's % keeps the sign of the left operand.
                        UserPlaylistTextArrow(
                            previous = true,
                            onClick =
                                remember(textIndex, texts) {
                                    { textIndex = (textIndex - 1 + texts.size) % texts.size }
                                },
                        )
                    }
                    // Changing the index animates the old text out and the new one in. With motion
                    // disabled, the change is instant. Otherwise the 180 ms base is scaled: a
                    // scale of 0.5 gives 90 ms, and coerceAtLeast(1) turns a zero scale into 1 ms.
                    // The entering text starts offset by a sixth of its width in the positive
                    // direction and the leaving one moves a sixth the other way, the same for both
                    // arrows.
                    AnimatedContent(
                        targetState = textIndex,
                        transitionSpec = {
                            if (!motionPolicy.motionEnabled) {
                                EnterTransition.None togetherWith ExitTransition.None
                            } else {
                                val duration =
                                    (180 * motionPolicy.durationScale).toInt().coerceAtLeast(
                                        1,
                                    )
                                slideInHorizontally(
                                    animationSpec = tween(duration),
                                ) { it / 6 } togetherWith
                                    slideOutHorizontally(animationSpec = tween(duration)) { -it / 6 }
                            }
                        },
                        modifier = Modifier.weight(1f),
                        label = "playlist-quote-cards-slide",
                    ) { index ->
                        UserPlaylistQuote(
                            summary = playlist,
                            texts = texts,
                            onOpen = onOpen,
                            index = index,
                        )
                    }
                    if (texts.size > 1) {
                        // Stepping forward wraps to 0 after the last index: with three texts, 2
                        // becomes (2 + 1) % 3 = 0.
                        UserPlaylistTextArrow(
                            previous = false,
                            onClick =
                                remember(textIndex, texts) {
                                    { textIndex = (textIndex + 1) % texts.size }
                                },
                        )
                    }
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth().clickable(onClick = onOpen),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(5.dp),
            ) {
                Icon(
                    Icons.Outlined.CalendarMonth,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = Color(0xFFDBD6E9),
                )
                // take(10) keeps only the leading yyyy-MM-dd part of an ISO timestamp before it is
                // converted to a Jalali date. When publishedAt is null, or any step of the chain
                // gives null, a fixed fallback label shows instead.
                Text(
                    text =
                        playlist.publishedAt
                            ?.take(10)
                            ?.isoToJalali()
                            ?.toDisplayString()
                            ?.let { "\u0645\u0646\u062A\u0634\u0631\u0634\u062F\u0647 \u062F\u0631 $it" } ?: "\u067E\u0644\u06CC\u200C\u0644\u06CC\u0633\u062A \u0639\u0645\u0648\u0645\u06CC",
                    modifier = Modifier.weight(1f),
                    color = Color(0xFFE4E0EE),
                    fontSize = 10.sp,
                    maxLines = 1,
                )
                Icon(
                    Icons.Outlined.FavoriteBorder,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = UserPlaylistAccent,
                )
                // Like and comment counts are turned into Persian digits before a fixed word is
                // appended.
                Text(
                    "${playlist.likesCount.toPersianDigits()} \u067E\u0633\u0646\u062F",
                    color = Color.White,
                    fontSize = 11.sp,
                )
                Text(" | ", color = Color(0xFF8C859E), fontSize = 10.sp)
                Icon(
                    Icons.Outlined.ChatBubbleOutline,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = Color(0xFFE4E0EE),
                )
                Text(
                    "${playlist.commentsCount.toPersianDigits()} \u0646\u0638\u0631",
                    color = Color.White,
                    fontSize = 11.sp,
                )
                // The manage button appears only when onManage is given, and its icon is drawn
                // from the same summary.
                onManage?.let {
                    IconButton(onClick = it, modifier = Modifier.size(28.dp)) {
                        PlaylistManageIcon(
                            summary = playlist,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Lays out the first five posters at most as a fan, inside a box 1.4 times as wide as it is tall.
 * Tapping anywhere on the box calls onOpen. Whether PosterFanContent may use parallax comes from
 * the motion policy read here.
 */
@Composable
fun UserPlaylistPosterFan(
    playlist: SocialPlaylistSummary,
    onOpen: () -> Unit,
    modifier: Modifier,
) {
    val covers = remember(playlist.cardPosters) { playlist.cardPosters.take(5) }
    val motionPolicy = LocalMotionPolicy.current
    val parallaxEnabled = motionPolicy.parallaxEnabled
    // The poster fan is laid out left-to-right regardless of the app's layout direction.
    CompositionLocalProvider(
        LocalLayoutDirection provides LayoutDirection.Ltr,
    ) {
        BoxWithConstraints(
            modifier = modifier.aspectRatio(1.4f).clickable(onClick = onOpen),
        ) {
            PosterFanContent(
                posters = covers,
                playlist = playlist,
                parallaxEnabled = parallaxEnabled,
            )
        }
    }
}

/**
 * Small round 22 dp button used in the text row. Both chevrons come from the non-mirrored icon
 * set, so previous always draws a right-pointing chevron and next a left-pointing one, whatever
 * the layout direction. Each has its own fixed content description, and Role.Button marks it as a
 * button for accessibility services.
 */
@Composable
private fun UserPlaylistTextArrow(
    previous: Boolean,
    onClick: () -> Unit,
) {
    Box(
        modifier =
            Modifier
                .size(22.dp)
                .clip(CircleShape)
                .background(Color(0xFF262632))
                .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = if (previous) Icons.Outlined.ChevronRight else Icons.Outlined.ChevronLeft,
            contentDescription =
                if (previous) {
                    "\u0646\u0648\u0634\u062A\u0647\u200C\u0647\u0627\u06CC \u0642\u0628\u0644\u06CC"
                } else {
                    "\u0646\u0648\u0634\u062A\u0647\u200C\u0647\u0627\u06CC \u0628\u0639\u062F\u06CC"
                },
            modifier = Modifier.size(18.dp),
            tint = Color(0xFFCFC9DD),
        )
    }
}

/** One entry per sort choice; the current one is checked. */
@Composable
private fun PlaylistSortMenuItems(
    compact: Boolean,
    onSort: (PlaylistBrowseSort) -> Unit,
    expanded: Boolean,
    sort: PlaylistBrowseSort,
) {
    if (!expanded) return
    PlaylistBrowseSort.entries.forEach { option ->
        DropdownMenuItem(
            text = { Text(option.label, fontSize = if (compact) 12.sp else 14.sp) },
            onClick = { onSort(option) },
            leadingIcon = if (option == sort) {
                { Icon(Icons.Outlined.Check, contentDescription = null) }
            } else {
                null
            },
        )
    }
}

/** Moves to the next of the card's texts every four seconds, for as long as it runs. */
private suspend fun rotateUserPlaylistTexts(texts: List<String>, textIndex: () -> Int, onIndex: (Int) -> Unit) {
    if (texts.size < 2) return
    while (true) {
        delay(4_000)
        onIndex((textIndex() + 1) % texts.size)
    }
}

/** One of the card's texts; tapping it opens the playlist. */
@Composable
private fun UserPlaylistQuote(
    summary: SocialPlaylistSummary,
    texts: List<String>,
    onOpen: () -> Unit,
    index: Int,
) {
    Text(
        text = texts.getOrNull(index) ?: summary.title,
        modifier = Modifier.fillMaxWidth().clickable(onClick = onOpen),
        color = Color(0xFFE4E0EE),
        fontSize = 12.sp,
        maxLines = 3,
        overflow = TextOverflow.Ellipsis,
    )
}

@Composable
private fun PlaylistManageIcon(summary: SocialPlaylistSummary) {
    Icon(
        Icons.Outlined.Edit,
        contentDescription = "مدیریت ${summary.title}",
        modifier = Modifier.size(18.dp),
        tint = Color(0xFFE4E0EE),
    )
}

/**
 * The posters fanned out from the left, each overlapping the one before; with parallax each one
 * is lifted a little more than the last.
 */
@Composable
private fun BoxWithConstraintsScope.PosterFanContent(
    posters: List<SocialPlaylistCardPoster>,
    playlist: SocialPlaylistSummary,
    parallaxEnabled: Boolean,
) {
    val posterWidth = maxWidth * 0.42f
    val step = if (posters.size > 1) (maxWidth - posterWidth) / (posters.size - 1) else 0.dp
    posters.forEachIndexed { index, poster ->
        MovieBoxImage(
            stableKey = "playlist-fan-${playlist.playlistUid}-$index",
            title = poster.title,
            modifier = Modifier
                .offset(x = step * index, y = if (parallaxEnabled) (-2 * index).dp else 0.dp)
                .width(posterWidth)
                .fillMaxHeight()
                .clip(RoundedCornerShape(10.dp)),
            remoteUrl = poster.posterUrl,
        )
    }
}
