/*
 * Chooses what appears below the tabs from the same overviewSelected flag and view-model state.
 * The when checks its cases in order: the overview flag first, then loading, then an error, then a
 * selected collection. If none of these holds, nothing is drawn. From the overview, evidence links
 * can open a collection. Doing so clears the flag and delegates loading to the view model, just as
 * a tab click does.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.example.streamingapp.domain.model.social.CanonicalSocialProfile
import com.example.streamingapp.domain.model.social.CinematicProfileCollection

@Composable
internal fun LazyItemScope.CinematicProfileContentItem(
    profile: CanonicalSocialProfile,
    onOpenTitle: (String) -> Unit,
    overviewSelected: MutableState<Boolean>,
    viewModel: PeopleDiscoveryViewModel,
    onOpenPlaylist: (String) -> Unit,
    onOpenReview: (String) -> Unit,
    uiState: State<PeopleDiscoveryUiState>,
) {
    when {
        // The overview wins even while a collection is loading or has failed, so those states stay
        // hidden until the flag is cleared.
        overviewSelected.value -> {
            val openCollection:
                (
                CinematicProfileCollection,
            ) -> Unit = { collection ->
                openCollectionFromOverview(
                    viewModel,
                    overviewSelected,
                    collection,
                )
            }
            SocialProfileEvidence(
                profile = profile,
                onOpenTitle = onOpenTitle,
                openCollection = openCollection,
            )
        }

        uiState.value.isProfileCollectionLoading ->
            LinearProgressIndicator(
                Modifier.fillMaxWidth(),
            )

        // The error is read from state a second time, so the empty-string fallback only applies if
        // that second read comes back null.
        uiState.value.profileCollectionError != null -> Text(
            text = uiState.value.profileCollectionError ?: "",
            color = MaterialTheme.colorScheme.error,
        )

        // Profile and group taps go straight to the view model, while playlist, title and review
        // taps go to the caller's callbacks.
        uiState.value.selectedProfileCollection != null ->
            ProfileCollectionContent(
                state = uiState.value,
                onOpenProfile = viewModel::openSocialProfile,
                onOpenPlaylist = onOpenPlaylist,
                onOpenTitle = onOpenTitle,
                onOpenReview = onOpenReview,
                onOpenGroup = viewModel::openGroup,
            )
    }
}

private fun openCollectionFromOverview(
    viewModel: PeopleDiscoveryViewModel,
    overviewSelected: MutableState<Boolean>,
    collection: CinematicProfileCollection,
) {
    overviewSelected.value = false
    viewModel.openProfileCollection(collection)
}
