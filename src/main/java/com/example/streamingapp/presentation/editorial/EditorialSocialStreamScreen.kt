/*
 * Shows the editorial social feed as a vertical pager of posts and reels, starting at the
 * requested uid or, if that is blank, at the repository's last focused uid. The first effect loads
 * the feed, makes sure the focus item is present, scrolls to it and then sets ready. Only after
 * that does the second effect report each settled page's uid as the new focus, and the third load
 * more items near the end. The loading, error and ready flags are shared by these effects and by
 * the retry button. Each page records a view while it is current, and posts stay behind spoiler
 * artwork until revealed.
 */
package com.example.streamingapp.presentation.editorial

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.data.editorial.postSlides
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.example.streamingapp.data.editorial.EditorialContent
import com.example.streamingapp.presentation.components.MovieBoxImage

@Composable
fun EditorialSocialStreamScreen(
    repository: EditorialRepository,
    initialUid: String,
    onBack: () -> Unit,
    onTitle: (String) -> Unit,
    onPlaylist: (String) -> Unit,
    onContent: (String) -> Unit,
    onSignIn: () -> Unit,
    people: PeopleDiscoveryRepository? = null,
    onProfile: (String) -> Unit = {},
) {
    // The repository exposes this as a state holder, so the load effect can also read the latest
    // items synchronously through socialFeed.value right after loading.
    val feed by repository.socialFeed.collectAsState()
    // Keyed by identityKey, so the mute choice survives configuration changes but resets when the
    // identity changes; every reel reads it through LocalReelMuteState.
    val reelMuted = rememberSaveable(repository.identityKey) { mutableStateOf(false) }
    // Resets when either the repository or the requested uid changes, which hides the pager until
    // the load effect for the new pair has finished.
    var ready by remember(repository, initialUid) { mutableStateOf(false) }
    var loading by remember(repository) { mutableStateOf(false) }
    var error by remember(repository) { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // With both values blank, focus is empty, no item matches, and the pager settles on page 0.
    val focus = initialUid.ifBlank { repository.getLastSocialUid().orEmpty() }
    // indexOfFirst returns -1 when the focus is not in the cached feed, and coerceAtLeast turns
    // that into 0; this only seeds the pager, and the load effect corrects the position later.
    val initialIndex = feed.items.indexOfFirst { it.uid == focus }.coerceAtLeast(0)
    val pagerState = rememberPagerState(initialPage = initialIndex, pageCount = { feed.items.size })

    LaunchedEffect(repository, initialUid) {
        loading = true
        try {
            // Loads only when nothing is cached, so reopening the screen with an existing feed
            // skips the fetch.
            if (feed.items.isEmpty()) repository.loadSocial()
            // Runs before the index lookup, so the lookup sees the feed after the repository has
            // handled the focus item.
            if (focus.isNotBlank()) repository.ensureSocialFocus(focus)
            val index = repository.socialFeed.value.items.indexOfFirst { it.uid == focus }
            // Reads socialFeed.value rather than the composed snapshot, so the index reflects
            // items added by the calls just above.
            pagerState.requestScrollToPage(index.coerceAtLeast(0))
            ready = true
        } catch (cancelled: CancellationException) {
            // Cancellation is rethrown so that leaving the screen or changing keys stops the work
            // instead of showing the error text.
            throw cancelled
        } catch (e: Exception) {
            error = "دریافت پست یا ریلز انجام نشد؛ دوباره تلاش کنید."
        } finally {
            loading = false
        }
    }

    LaunchedEffect(pagerState, repository, ready) {
        // Waiting for ready keeps the seeded page 0 from being reported as the focus before the
        // scroll to the real item.
        if (!ready) return@LaunchedEffect
        // getOrNull yields null when the settled page is out of range. distinctUntilChanged keeps
        // the same uid from being sent again when an append leaves the settled item unchanged.
        snapshotFlow { feed.items.getOrNull(pagerState.settledPage)?.uid }
            .distinctUntilChanged()
            .collect { uid -> uid?.let(repository::selectSocial) }
    }

    // Loads the next page once the settled page is within three items of the end.
    LaunchedEffect(pagerState.settledPage, feed.items.size, ready) {
        // Example: with 20 items, settled pages 17 to 19 trigger a load and page 16 does not. The
        // loading flag keeps this from overlapping the initial load. Because the size is a key,
        // the check runs again after each append.
        if (!ready || loading || !feed.hasMore || pagerState.settledPage < feed.items.size - 3) return@LaunchedEffect
        loading = true
        try {
            repository.loadSocial()
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (e: Exception) {
            error = "دریافت ادامهٔ فهرست انجام نشد."
        } finally {
            loading = false
        }
    }

    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Outlined.ArrowBack, null) }
            Text("قاب سینما", fontSize = 14.sp)
        }
        // The error text doubles as a retry button.
        if (error != null) {
            TextButton(
                onClick = {
                    scope.launch {
                        // Clearing ready hides the pager during the retry. Unlike the first load,
                        // the retry reloads even when items are already cached.
                        error = null
                        ready = false
                        loading = true
                        try {
                            repository.loadSocial()
                            if (focus.isNotBlank()) repository.ensureSocialFocus(focus)
                            val index = repository.socialFeed.value.items.indexOfFirst { it.uid == focus }
                            pagerState.requestScrollToPage(index.coerceAtLeast(0))
                            ready = true
                        } catch (cancelled: CancellationException) {
                            throw cancelled
                        } catch (e: Exception) {
                            error = "دریافت پست یا ریلز انجام نشد؛ دوباره تلاش کنید."
                        } finally {
                            loading = false
                        }
                    }
                },
            ) { Text(error!!) }
        }

        // Otherwise the box below shows a spinner while loading, the empty message, or nothing
        // when an error is shown above.
        if (ready && feed.items.isNotEmpty()) {
            // Pages are keyed by item uid, so each page's remembered state stays with its item
            // when more items are appended.
            VerticalPager(
                state = pagerState,
                modifier = Modifier.weight(1f),
                flingBehavior = PagerDefaults.flingBehavior(
                    state = pagerState,
                    snapPositionalThreshold = 0.18f,
                ),
                key = { feed.items[it].uid },
            ) { page ->
                val item = feed.items[page]
                // currentPage already changes partway through a swipe, so view recording also
                // requires that no scroll is in progress.
                val current = page == pagerState.currentPage
                // Per-item counter passed to both content and actions as likeVersion; it is keyed
                // by uid, so a different item on this page starts again at 0.
                val checks = remember(item.uid) { mutableIntStateOf(0) }
                RecordEditorialSocialView(repository, item.uid, current && !pagerState.isScrollInProgress)
                if (item.kind == "POST") {
                    var revealed by remember(item.uid, item.revision, item.spoiler) {
                        // Only spoiler "NONE" starts revealed. A change of revision or spoiler
                        // level hides the post again.
                        mutableStateOf(item.spoiler == "NONE")
                    }
                    // Re-seeded to the first slide's mediaUid whenever the slide media uids
                    // change, and empty when the post has no slides.
                    var visibleSlideUid by remember(item.uid, item.post?.slides?.map { it.mediaUid }) {
                        mutableStateOf(item.post?.slides?.firstOrNull()?.mediaUid.orEmpty())
                    }
                    if (!revealed) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            val spoilerMedia = item.postSlides().firstOrNull()
                            // Uses the first slide's poster first, then that slide's url, and the
                            // item cover only when there is no slide.
                            val poster = spoilerMedia?.posterUrl
                                ?: if (spoilerMedia != null) spoilerMedia.url else item.coverUrl
                            EditorialSpoilerArtwork(poster, Modifier.fillMaxSize())
                            Button(onClick = { revealed = true }) { Text("نمایش لو‌رفته") }
                        }
                    } else {
                        BoxWithConstraints(Modifier.fillMaxSize()) {
                            EditorialPostContent(
                                item = item,
                                active = current,
                                visibleSlideUid = visibleSlideUid,
                                onTitle = onTitle,
                                onPlaylist = onPlaylist,
                                likeVersion = checks,
                                repository = repository,
                                peopleRepository = people,
                                onSignIn = onSignIn,
                                onProfile = onProfile,
                            )
                        }
                    }
                } else {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                        // The mute state is provided only around the reel content, so the action
                        // buttons beside it do not see it.
                        CompositionLocalProvider(LocalReelMuteState provides reelMuted) {
                            EditorialReelContent(item, current, onTitle, onPlaylist, onContent, checks)
                        }
                        // Absolute bottom-right alignment keeps the actions on the right even in
                        // right-to-left layouts, 132dp above the navigation bar inset. They get
                        // checks.intValue, so they recompose when the counter changes.
                        EditorialSocialActions(
                            content = item,
                            repository = repository,
                            people = people,
                            onSignIn = onSignIn,
                            onProfile = onProfile,
                            modifier = Modifier
                                .align(AbsoluteAlignment.BottomRight)
                                .navigationBarsPadding()
                                .padding(end = 4.dp, bottom = 132.dp),
                            stacked = true,
                            likeRequestId = checks.intValue,
                        )
                    }
                }
            }
        } else {
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                if (loading) CircularProgressIndicator()
                else if (error == null) Text("هنوز پست یا ریلزی منتشر نشده است.")
            }
        }
    }
}

/**
 * Records a view each time the lifecycle reaches STARTED while the page is active and the user is
 * signed in, so returning to the foreground records again. The effect restarts when active
 * changes, which cancels recording on swipe-away. Authentication is checked only when the effect
 * starts.
 */
@Composable
private fun RecordEditorialSocialView(repository: EditorialRepository, uid: String, active: Boolean) {
    val lifecycleOwner = LocalLifecycleOwner.current
    LaunchedEffect(repository, uid, active, lifecycleOwner) {
        if (!active || !repository.authenticated) return@LaunchedEffect
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            recordSocialView(repository, uid)
        }
    }
}

/*
 * The two kinds of page of the social stream. A post page scrolls its author, slide gallery,
 * action bar and caption; a double tap on a slide asks the bar for a like. A reel page plays the
 * reel's video full screen while it is the current page (muted as the stream's shared mute state
 * says), with its title, its titles and playlists strip and two buttons that open the reel's
 * information sheet (titles and playlists, or caption and source); a double tap asks for a like.
 */
@Composable
fun EditorialPostContent(
    item: EditorialContent,
    active: Boolean,
    visibleSlideUid: String,
    onTitle: (String) -> Unit,
    onPlaylist: (String) -> Unit,
    likeVersion: MutableIntState,
    repository: EditorialRepository,
    peopleRepository: PeopleDiscoveryRepository?,
    onSignIn: () -> Unit,
    onProfile: (String) -> Unit,
) {
    // The caption follows the slide on screen, starting from the one the stream chose.
    var slideUid by remember(item.uid, visibleSlideUid) { mutableStateOf(visibleSlideUid) }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 8.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        SocialAuthor(item, false)
        EditorialPostGallery(
            content = item,
            active = active,
            onSlideChanged = { slideUid = it },
            onTitle = onTitle,
            onPlaylist = onPlaylist,
            onDoubleLike = { likeVersion.intValue += 1 },
        )
        EditorialSocialActions(item, repository, peopleRepository, onSignIn, onProfile, likeRequestId = likeVersion.intValue)
        EditorialPostText(item, onTitle, onPlaylist, slideUid)
    }
}

@Composable
fun EditorialReelContent(
    item: EditorialContent,
    active: Boolean,
    onTitle: (String) -> Unit,
    onPlaylist: (String) -> Unit,
    onContent: (String) -> Unit,
    likeVersion: MutableIntState,
) {
    val mute = LocalReelMuteState.current
    // Which information sheet is open: the caption and source (true), the titles (false), or none.
    var information by remember(item.uid) { mutableStateOf<Boolean?>(null) }
    val video = item.asset(item.mediaUid)?.takeIf { it.mime.startsWith("video/") }
    Box(Modifier.fillMaxSize()) {
        if (video != null) {
            EditorialVideo(
                video,
                Modifier.fillMaxSize(),
                fillScreen = true,
                suspended = !active,
                loop = true,
                controlsHidden = true,
                muted = mute?.value ?: false,
                onMutedChange = { mute?.value = it },
                onDoubleTap = { likeVersion.intValue += 1 },
            )
        } else {
            // Without its video the reel shows its cover, which opens the reel's own page.
            MovieBoxImage("reel-${item.uid}", item.title, Modifier.fillMaxSize().clickable { onContent(item.uid) }, remoteUrl = item.coverUrl)
        }
        Column(
            Modifier.align(Alignment.BottomStart).fillMaxWidth().navigationBarsPadding().padding(start = 12.dp, end = 64.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(item.title, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 2)
            EditorialReelTitleCarousel(item, onTitle, onPlaylist = onPlaylist)
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = { information = true }, content = ComposableSingletonsEditorialShortPageKt.fullCaptionLabel)
                IconButton(onClick = { information = false }, content = ComposableSingletonsEditorialShortPageKt.titlesAndPlaylistsIcon)
            }
        }
    }
    information?.let { caption ->
        EditorialReelInformation(item, caption, onClose = { information = null }, onTitle = onTitle, onPlaylist = onPlaylist)
    }
}
