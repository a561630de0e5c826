/*
 * Renders the user's profile page as a lazily built column of sections, with the dialogs that can
 * appear over it. ProfileScreen collects state from ProfileViewModel and LearningProgressViewModel
 * and starts the first load. It passes that state and the navigation callbacks to the section
 * composables. One saveable dialog key decides which dialog, if any, is drawn over the list.
 * Account deletion runs through the view model, and once state reports the account deleted the
 * screen calls onLogout. MiniProfileShelf draws a tappable panel that previews up to three
 * posters.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.DeleteForever
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.domain.model.Movie
import com.example.streamingapp.domain.model.WatchHistoryItem
import com.example.streamingapp.domain.update.UpdateState
import com.example.streamingapp.presentation.chat.LocalChatAccessPolicy
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.learning.LocalLearningModeEnabled
import com.example.streamingapp.presentation.theme.toPersianDigits

/**
 * All navigation goes through the callbacks, and the screen itself owns only the dialog key. The
 * default shareLinkProvider throws an IllegalStateException when called, so the share dialog can
 * only get a link if the caller supplies a real provider.
 */
@Composable
fun ProfileScreen(
    viewModel: ProfileViewModel,
    learningVm: LearningProgressViewModel,
    onEditProfile: () -> Unit,
    onSocialProfile: () -> Unit,
    onCinematicTaste: () -> Unit,
    onSubscription: () -> Unit,
    onWatchHistory: () -> Unit,
    onLearningProgress: () -> Unit,
    onBroadcasts: () -> Unit,
    onBroadcastMessage: (String) -> Unit,
    onSupport: () -> Unit,
    onDownloads: () -> Unit,
    onChangePassword: () -> Unit,
    onMovieClick: (WatchHistoryItem) -> Unit,
    onSavedTitleClick: (Movie) -> Unit,
    onLogout: () -> Unit,
    updateState: UpdateState,
    onOpenUpdate: () -> Unit,
    repository: EditorialRepository? = null,
    onTextAction: (String) -> Unit = {},
    onSavedPlaylists: () -> Unit = {},
    onPrivacyPolicy: () -> Unit = {},
    onHelpCenter: () -> Unit = {},
    onContactUs: () -> Unit = {},
    onRateApp: () -> Unit = {},
    count: Int? = null,
    pendingCount: Int? = null,
    shareLinkProvider: suspend () -> String = { error("Download link unavailable") },
) {
    // collectAsState recomposes the screen on every emission from either view model, so each
    // section below always reads the latest snapshot.
    val uiState = viewModel.state.collectAsState()
    val state by uiState
    val learningUiState = learningVm.state.collectAsState()
    val learningState by learningUiState
    // Both flags come from composition locals, so visibility of the learning and reels sections
    // follows whatever provider sits above this screen.
    val learningEnabled = LocalLearningModeEnabled.current
    val postsReelsEnabled = LocalChatAccessPolicy.current.postsReelsEnabled
    // rememberSaveable keeps the open dialog across configuration changes and process restoration;
    // null means no dialog is shown.
    val dialogState = rememberSaveable { mutableStateOf<String?>(null) }
    var dialog by dialogState
    // Keying the effect on the view model runs load once per view model instance rather than on
    // every recomposition; a new instance triggers a fresh load.
    LaunchedEffect(viewModel) {
        viewModel.load()
    }
    // Keying on the flag restarts the effect each time it changes, so onLogout fires once when it
    // flips to true; the initial false value does nothing.
    LaunchedEffect(state.accountDeleted) {
        if (state.accountDeleted) onLogout()
    }

    // The full-screen spinner appears only when nothing has loaded yet; if a profile already
    // exists, a reload with isLoading true keeps showing the list.
    if (state.isLoading && state.profile == null) {
        Box(Modifier.fillMaxSize().background(profileInk), Alignment.Center) {
            CircularProgressIndicator()
        }
        // The early return also skips the dialog blocks below, so a pending dialog key is not
        // drawn until this loading state ends.
        return
    }
    LazyColumn(
        Modifier.fillMaxSize().background(profileInk),
        contentPadding = PaddingValues(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item { profileHeader(onEditProfile, uiState, onSubscription) }
        // The banner item exists only while state.error is non-null, so clearing the error removes
        // it from the list.
        state.error?.let { error -> item { errorBanner(error, viewModel) } }
        // The current dialog key is passed down by value, so these sections see which dialog is
        // open at the time of composition.
        item { profileActions(dialogState, count, onHelpCenter, updateState, onOpenUpdate) }
        item { profileLinks(onWatchHistory, onContactUs, uiState) }
        item {
            profileShelves(
                onSocialProfile, onHelpCenter, onDownloads, postsReelsEnabled,
                onRateApp, dialogState, onEditProfile, onPrivacyPolicy, onChangePassword, onBroadcasts,
            )
        }

        // Learning section — shown when learning mode is on or words have been collected
        val hasWords = (learningState.stats?.totalWords ?: 0) > 0
        // Missing stats count as zero words. For example, with learning mode off and totalWords at
        // 5, hasWords is true and the section still shows.
        if (learningEnabled || hasWords) {
            item {
                learningStatsSection(
                    learningUiState,
                    onLearningProgress,
                    )
                }
        }
        // Reels section — shown only when the chat access policy enables posts and reels
        if (postsReelsEnabled) {
            // This uses the same policy flag that is also passed to profileShelves above.
            item {
                reelsSection(
                    dialogState,
                    )
                }
            }

        item {
            profileFooter()
        }
    }
    // While deletingAccount is true, neither an outside tap nor the cancel button can close this
    // dialog, so it stays up until the request finishes. On success the key is not cleared here;
    // the accountDeleted effect above logs out instead.
    if (dialog == "delete") {
        AlertDialog(
            onDismissRequest = { if (!state.deletingAccount) dialog = null },
            confirmButton = {
                TextButton(
                    onClick = DeleteAccountReference(viewModel),
                    enabled = !state.deletingAccount,
                ) { deleteAccountLabel(uiState) }
            },
            dismissButton = { TextButton(onClick = { dialog = null }, enabled = !state.deletingAccount) { Text("لغو") } },
            icon = { Icon(Icons.Outlined.DeleteForever, null) },
            title = { Text("حذف دائمی حساب کاربری") },
            text = {
                Column {
                    Text(
                        "با حذف حساب تمامی داده ها و اطلاعات حساب کاربری شما در اپ از بین میرود و قابل بازیابی نیست. آیا از حذف حساب کاربری خود مطمئن هستید؟",
                )
                    // A failed deletion leaves the dialog open and shows the error beneath the
                    // warning text, so the user can retry or cancel.
                    state.deletionError?.let {
                        Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(top = 10.dp))
                    }
                }
            },
            containerColor = Color(0xFF17101F),
        )
    }
    // The confirm button clears the key before calling onLogout, so the dialog is already closed
    // when navigation happens.
    if (dialog == "logout") {
        AlertDialog(
            onDismissRequest = { dialog = null },
            confirmButton = { TextButton(onClick = { dialog = null; onLogout() }) { Text("خروج") } },
            dismissButton = { TextButton(onClick = { dialog = null }) { Text("لغو") } },
            title = { Text("خروج از حساب") },
            text = { Text("برای ورود مجدد باید شماره موبایل و رمز یک‌بارمصرف را وارد کنید.") },
        )
    }
    // Every link clears the key before navigating, so the about dialog does not reappear when the
    // user comes back to this screen.
    if (dialog == "about") {
        AlertDialog(
            onDismissRequest = { dialog = null },
            confirmButton = { TextButton(onClick = { dialog = null }) { Text("متوجه شدم") } },
            title = { Text("درباره اپلیکیشن") },
            text = {
                Column {
                    Text("نسخه 1.176")
                    TextButton(onClick = { dialog = null; onPrivacyPolicy() }) { Text("حریم خصوصی") }
                    TextButton(onClick = { dialog = null; onSupport() }) { Text("پشتیبانی") }
                    TextButton(onClick = { dialog = null; onOpenUpdate() }) { Text("پیگیری به‌روزرسانی") }
                    TextButton(onClick = { dialog = null; onSavedPlaylists() }) { Text("پلی‌لیست‌های من") }
                }
            },
        )
    }
    // The share dialog receives the suspend link provider unchanged; closing it clears the key.
    if (dialog == "share-app") {
        AppShareDialog(loadLink = shareLinkProvider, onDismiss = { dialog = null })
    }
}

/**
 * A compact tappable stat tile. A null count shows an em dash instead of zero, so unknown and
 * empty stay distinguishable.
 */
@Composable
internal fun ProfileStat(
    title: String,
    count: Int?,
    icon: ProfileGlyph,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    NeonPanel(modifier, onClick = onClick) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            ProfileIcon(icon, Modifier.size(22.dp))
            Text(title, Modifier.weight(1f), color = profileLilac, fontSize = 10.sp)
            // Known counts are rendered in Persian digits, matching the rest of the screen's text.
            Text(count?.toPersianDigits() ?: "—", color = Color.White, fontSize = 15.sp)
        }
    }
}

/**
 * The icon doubles as a mode switch. ProfileGlyph.ALERTS gets the Schedule icon, slightly larger
 * text and the history test tag; any other glyph uses ProfileIcon and the saved test tag.
 */
@Composable
fun MiniProfileShelf(
    title: String,
    icon: ProfileGlyph,
    items: List<ShelfPoster>,
    onAll: () -> Unit,
    modifier: Modifier = Modifier,
) {
    NeonPanel(
        modifier.testTag(if (icon == ProfileGlyph.ALERTS) "profile-history-preview" else "profile-saved-preview"),
        onClick = onAll,
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            if (icon == ProfileGlyph.ALERTS) {
                Icon(Icons.Outlined.Schedule, null, Modifier.size(20.dp), tint = profilePurple)
            } else {
                ProfileIcon(icon, Modifier.size(20.dp))
            }
            Text(
                title,
                Modifier.weight(1f).padding(horizontal = 4.dp),
                color = Color.White,
                fontSize = if (icon == ProfileGlyph.ALERTS) 11.sp else 10.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 14.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Icon(Icons.Outlined.ChevronLeft, null, Modifier.size(17.dp), tint = profileLilac)
        }
        Spacer(Modifier.height(8.dp))
        Box {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Always three slots; missing posters leave empty placeholders
                for (index in 0 until 3) {
                    // getOrNull returns null past the end of the list. A two-item list leaves the
                    // third slot as a placeholder, and with five items only the first three are
                    // shown.
                    val poster = items.getOrNull(index)
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        if (poster != null) {
                            // An aspect ratio of 0.9 makes each poster slightly taller than it is
                            // wide, with width set by the equal weighted columns.
                            MovieBoxImage(
                                poster.id,
                                poster.title,
                                Modifier.fillMaxWidth().aspectRatio(0.9f).clip(RoundedCornerShape(9.dp)),
                                remoteUrl = poster.url,
                            )
                            Text(
                                poster.title,
                                color = Color.White,
                                fontSize = if (icon == ProfileGlyph.ALERTS) 9.sp else 8.sp,
                                lineHeight = 11.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                            // Items with progress get a thin bar; the others get a 3dp spacer of
                            // the same height, so titles and posters stay aligned across slots.
                            if (poster.progress != null) {
                                LinearProgressIndicator(
                                    progress = { poster.progress },
                                    modifier = Modifier.fillMaxWidth().height(3.dp),
                                    color = profilePurple,
                                    trackColor = Color(0xFF302842),
                                )
                            } else {
                                Spacer(Modifier.height(3.dp))
                            }
                        } else {
                            // Empty slots stack spacers matching the image, the title's 11sp line
                            // height at default font scale, and the progress bar, so partially
                            // filled rows keep their height.
                            Spacer(Modifier.fillMaxWidth().aspectRatio(0.9f))
                            Spacer(Modifier.height(11.dp))
                            Spacer(Modifier.height(3.dp))
                        }
                    }
                }
            }
            // The message overlays the three empty slots in the Box and appears only when the list
            // is empty, not when it is partly filled.
            if (items.isEmpty()) {
                Text(
                    "هنوز موردی ندارید",
                    Modifier.align(Alignment.Center),
                    color = profileLilac,
                    fontSize = 11.sp,
                )
            }
        }
    }
}
