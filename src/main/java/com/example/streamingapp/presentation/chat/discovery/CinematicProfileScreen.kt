/*
 * The cinematic profile page of one user: the view model opens the profile it does not hold yet,
 * and the page lists, top to bottom, the back button, the identity with its stats, the follow and
 * chat actions, the collection tabs and the selected content (the overview or one collection).
 * Unfollowing asks for confirmation first, and an opened direct chat navigates once.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.domain.model.social.CinematicProfileCollection
import com.example.streamingapp.domain.model.social.DiscoveryTitle
import com.example.streamingapp.domain.model.social.SocialPersonCard
import com.example.streamingapp.presentation.chat.RelationshipRemovalConfirmation
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors

/**
 * The page's profile is the selected profile only when its userUid matches userUid. Otherwise the
 * spinner or the error shows, so another user's stale profile is never drawn. Titles open through
 * onOpenRichDetails, playlists through onOpenCollection and reviews through onOpenSocialReview.
 */
@Composable
fun CinematicProfileScreen(
    userUid: String,
    viewModel: PeopleDiscoveryViewModel,
    onBack: () -> Unit,
    onOpenCollection: (String) -> Unit,
    onOpenRichDetails: (String) -> Unit,
    onOpenSocialReview: (String) -> Unit,
    onOpenChat: (String) -> Unit,
    onOpenCinematicProfile: (String) -> Unit,
) {
    // Back from a review, the profile still open keeps its chosen collection.
    LaunchedEffect(userUid) { if (viewModel.state.value.selectedSocialProfile?.userUid != userUid) viewModel.openSocialProfile(userUid) }
    // collectAsState recomposes this screen on every new state the view model emits.
    val uiState = viewModel.state.collectAsState()
    // Saved across configuration changes and keyed by userUid, so moving to another user's profile
    // starts again on the overview.
    val overviewSelected = rememberSaveable(userUid) { mutableStateOf(true) }
    // Only remembered, not saved, so a recreated screen starts without the confirmation dialog,
    // and a new userUid resets it.
    val confirmingRemoval = remember(userUid) { mutableStateOf(false) }
    val chatUid = uiState.value.directChatNavigationUid
    // Keyed by the pending chat uid. Consuming it before navigating clears the uid, so a later
    // recomposition or a return to this screen does not open the same chat twice. A null uid means
    // nothing is pending.
    LaunchedEffect(chatUid) {
        if (chatUid != null) {
            viewModel.consumeDirectChatNavigation()
            onOpenChat(chatUid)
        }
    }
    // takeIf returns null when the held profile belongs to another user, which sends the list to
    // the error or loading branch.
    val profile = uiState.value.selectedSocialProfile?.takeIf { it.userUid == userUid }
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The back item comes first in every branch, so the user can leave while the profile loads
        // or after it fails.
        item(content = cinematicProfileBackItem(onBack))
        when {
            profile != null -> {
                // The item factories return item bodies, and these are called with the lazy item
                // scope.
                item { CinematicProfileIdentityItem(profile)(this) }
                item { CinematicProfileActionItem(profile, confirmingRemoval, viewModel, uiState)(this) }
                item { CinematicProfileTabsItem(overviewSelected, viewModel, uiState) }
                item {
                    CinematicProfileContentItem(
                        profile = profile,
                        onOpenTitle = onOpenRichDetails,
                        overviewSelected = overviewSelected,
                        viewModel = viewModel,
                        onOpenPlaylist = onOpenCollection,
                        onOpenReview = onOpenSocialReview,
                        uiState = uiState,
                    )
                }
            }
            // The error branch is reached only when no matching profile is held. Retry asks the
            // view model to open the same userUid again.
            uiState.value.error != null -> item {
                Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                    Text(uiState.value.error.orEmpty(), color = MaterialTheme.colorScheme.error)
                    TextButton(onClick = { viewModel.openSocialProfile(userUid) }) { Text("تلاش دوباره") }
                }
            }
            else -> item { Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() } }
        }
    }
    // The dialog needs both the flag and a loaded profile, because it shows the profile's display
    // name. Dismissing it clears the flag.
    if (confirmingRemoval.value && profile != null) {
        RelationshipRemovalConfirmation(
            name = profile.displayName,
            onDismiss = { confirmingRemoval.value = false },
            onConfirm = viewModel::followSelectedProfile,
        )
    }
}
