/*
 * The social profile that the discovery screen opens over itself: while the view model holds a
 * selected profile, its cinematic profile fills a full-screen dialog; back or dismiss closes it,
 * and a person opened from it replaces it in place.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

@Composable
fun DiscoverySocialProfilePopup(
    viewModel: PeopleDiscoveryViewModel,
    onCollectionClick: (String) -> Unit,
    onProgramClick: (String) -> Unit,
    onReviewClick: (String) -> Unit,
    onChatConversationClick: (String) -> Unit,
) {
    val profile = viewModel.state.collectAsState().value.selectedSocialProfile ?: return
    Dialog(onDismissRequest = viewModel::closeSocialProfile, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Surface(Modifier.fillMaxSize()) {
            CinematicProfileScreen(
                userUid = profile.userUid,
                viewModel = viewModel,
                onBack = viewModel::closeSocialProfile,
                onOpenCollection = onCollectionClick,
                onOpenRichDetails = onProgramClick,
                onOpenSocialReview = onReviewClick,
                onOpenChat = onChatConversationClick,
                onOpenCinematicProfile = viewModel::openSocialProfile,
            )
        }
    }
}
