/*
 * The list items of ProfileScreen under the names the screen calls them by. Most hand over to the
 * item bodies kept beside them (ProfileScreenItem3, ProfileScreenItem4, ProfileNavigation,
 * LearningProgressItem, LogoutButtonItem, DeletingAccountLabel); the header, the error banner and
 * the footer are drawn here.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.domain.update.UpdateState

/** Avatar, names and the edit button, then the subscription row that opens the plans. */
@Composable
internal fun LazyItemScope.profileHeader(
    onEditProfile: () -> Unit,
    state: State<ProfileUiState>,
    onSubscription: () -> Unit,
) {
    // The profile may be null. Reading state.value here makes this item recompose whenever the
    // profile state changes.
    val profile = state.value.profile
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        NeonPanel(Modifier.fillMaxWidth(), highlighted = true) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Box(Modifier.size(56.dp).clip(CircleShape), contentAlignment = Alignment.Center) {
                    ProfileIcon(ProfileGlyph.PEOPLE, Modifier.size(56.dp))
                }
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    // A blank displayName falls back to name, and a null profile shows an empty
                    // string. For example, displayName "  " with name "Ali" shows "Ali".
                    Text(
                        profile?.displayName?.ifBlank { profile.name } ?: "",
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // The username line appears only when it is non-blank, and it gets an "@"
                    // prefix, so "ali" shows as "@ali". The phone line follows the same rule
                    // without the prefix.
                    profile?.username?.takeIf { it.isNotBlank() }?.let { Text("@$it", color = profileLilac, fontSize = 11.sp) }
                    profile?.phoneNumber?.takeIf { it.isNotBlank() }?.let { Text(it, color = profileLilac, fontSize = 11.sp) }
                }
                IconButton(onClick = onEditProfile) {
                    Icon(Icons.Outlined.Edit, "ویرایش پروفایل", tint = profileLilac)
                }
            }
        }
        // The whole subscription panel is the tap target for opening the plans. It is handed the
        // State itself rather than its current value.
        NeonPanel(Modifier.fillMaxWidth(), onClick = onSubscription) {
            ProfileSubscriptionPanel(state)
        }
    }
}

/** The general load error, tapping it loads the profile again. */
@Composable
internal fun LazyItemScope.errorBanner(error: String, viewModel: ProfileViewModel) {
    // Drawn in the destructive style. Tapping anywhere on the panel calls load on the profile view
    // model.
    NeonPanel(Modifier.fillMaxWidth(), destructive = true, onClick = viewModel::load) {
        Text(error, color = Color.White, fontSize = 12.sp)
        Text("تلاش دوباره", color = profileLilac, fontSize = 11.sp)
    }
}

/**
 * Passes every argument positionally, in the same order, to ProfileScreenItem3, then draws it
 * through Content.
 */
@Composable
internal fun LazyItemScope.profileActions(
    dialog: MutableState<String?>,
    playlistCount: Int?,
    onMyPlaylists: () -> Unit,
    updateState: UpdateState,
    onOpenUpdate: () -> Unit,
) = with(ProfileScreenItem3(dialog, playlistCount, onMyPlaylists, updateState, onOpenUpdate)) { Content() }

/**
 * Passes the two callbacks and the profile state positionally to ProfileScreenItem4, then draws it
 * through Content.
 */
@Composable
internal fun LazyItemScope.profileLinks(
    onWatchHistory: () -> Unit,
    onSavedTitles: () -> Unit,
    state: State<ProfileUiState>,
) = with(ProfileScreenItem4(onWatchHistory, onSavedTitles, state)) { Content() }

/**
 * The parameter order here differs from ProfileNavigation's. Arguments are passed by name, so
 * reordering either signature does not swap callbacks.
 */
@Composable
internal fun LazyItemScope.profileShelves(
    onSocialProfile: () -> Unit,
    onMyPlaylists: () -> Unit,
    onDownloads: () -> Unit,
    postsReelsEnabled: Boolean,
    onSavedPosts: () -> Unit,
    dialog: MutableState<String?>,
    onEditProfile: () -> Unit,
    onPrivacyPolicy: () -> Unit,
    onChangePassword: () -> Unit,
    onBroadcasts: () -> Unit,
) = ProfileNavigation(
    postsReelsEnabled = postsReelsEnabled,
    onChangePassword = onChangePassword,
    onPrivacyPolicy = onPrivacyPolicy,
    onMyPlaylists = onMyPlaylists,
    onDownloads = onDownloads,
    onSocialProfile = onSocialProfile,
    onSavedPosts = onSavedPosts,
    onBroadcasts = onBroadcasts,
    onEditProfile = onEditProfile,
    dialog = dialog,
)

/**
 * Builds the learning item from the learning state and its callback, then invokes it with this
 * lazy item scope.
 */
@Composable
internal fun LazyItemScope.learningStatsSection(
    learning: State<LearningProgressUiState>,
    onLearningProgress: () -> Unit,
) = LearningProgressItem(learning, onLearningProgress)(this)

/** With posts and reels on, the logout tile gives way to saved posts, so logout gets this row. */
@Composable
internal fun LazyItemScope.reelsSection(dialog: MutableState<String?>) = LogoutButtonItem(dialog)(this)

@Composable
internal fun LazyItemScope.profileFooter() {
    // The version text is a fixed string literal, so it changes only when this line is edited.
    Text("نسخه 1.176", Modifier.fillMaxWidth(), color = profileLilac.copy(alpha = .6f), fontSize = 10.sp, textAlign = TextAlign.Center)
}

/**
 * Builds the label from the profile state and invokes it with the enclosing row scope, so it lays
 * out as part of that row.
 */
@Composable
internal fun RowScope.deleteAccountLabel(state: State<ProfileUiState>) = DeletingAccountLabel(state)(this)
