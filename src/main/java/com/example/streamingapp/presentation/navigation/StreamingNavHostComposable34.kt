/*
 * Hosts a combined privacy and discovery settings screen: it obtains a PrivacySettingsViewModel
 * and a separately keyed PeopleDiscoveryViewModel from the current ViewModelStoreOwner, passes
 * both to one screen, and pops the back stack when the user goes back.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController

import com.example.streamingapp.data.discovery.RemoteDiscoveryRepository
import com.example.streamingapp.domain.repository.ChatRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.presentation.chat.PrivacySettingsScreen
import com.example.streamingapp.presentation.chat.PrivacySettingsViewModel
import com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryViewModel
import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator

@Composable
fun StreamingNavHostComposable34(
    navController: NavHostController,
    chatRepo: ChatRepository,
    peopleDiscoveryRepo: PeopleDiscoveryRepository,
    discoveryRepo: RemoteDiscoveryRepository,
    recommendationRefreshCoordinator: RecommendationRefreshCoordinator,
) {
    // Stored under the default key for its class, so a PrivacySettingsViewModel already in this
    // owner is reused and the factory goes unused.
    val privacyVm: PrivacySettingsViewModel = viewModel(
        factory = PrivacySettingsViewModelFactory(chatRepo),
    )
    // Keyed so this screen gets its own PeopleDiscoveryViewModel instance.
    val discoverVm: PeopleDiscoveryViewModel = viewModel(
        key = "combined_discovery_settings",
        factory = PeopleDiscoveryViewModelFactory(
            peopleDiscoveryRepo, discoveryRepo, recommendationRefreshCoordinator,
        ),
    )
    // Remembered on navController so the screen receives one lambda until the controller changes;
    // Unit gives it a () -> Unit type.
    val onBackToForum = remember(navController) {
        { navController.popBackStack(); Unit }
    }
    PrivacySettingsScreen(
        viewModel = privacyVm,
        discoveryViewModel = discoverVm,
        onBack = onBackToForum,
    )
}
