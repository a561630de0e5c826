/*
 * Builds the social profile settings destination. It obtains a PeopleDiscoveryViewModel from
 * PeopleDiscoveryViewModelFactory and hands it to SocialProfileSettingsScreen with back and
 * save callbacks. Both callbacks clear the shared socialSetupOrigin flag and pop this entry. After
 * a save, the flag's value from before it was cleared decides whether the user is forwarded to the
 * chats route, and socialChatEntrySignal is bumped as a notice to its observers. The caller owns
 * the flag, the signal and the controller, and other destinations share them.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.streamingapp.data.discovery.RemoteDiscoveryRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.presentation.chat.discovery.PeopleDiscoveryViewModel
import com.example.streamingapp.presentation.profile.SocialIdentityAccess
import com.example.streamingapp.presentation.profile.SocialProfileSettingsScreen
import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator

internal class SocialProfileSettingsRoute(
    private val socialSetupOrigin: MutableState<Boolean>,
    private val navController: NavHostController,
    private val socialIdentityAccess: SocialIdentityAccess,
    private val socialChatEntrySignal: MutableIntState,
    private val peopleDiscoveryRepo: PeopleDiscoveryRepository,
    private val discoveryRepo: RemoteDiscoveryRepository,
    private val recommendationRefreshCoordinator: RecommendationRefreshCoordinator
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // No key is given, so the ViewModel is keyed by its class within the current
        // ViewModelStoreOwner, and recompositions of this same back stack entry reuse one
        // instance.
        val discoveryViewModel: PeopleDiscoveryViewModel =
            viewModel(factory = PeopleDiscoveryViewModelFactory(peopleDiscoveryRepo, discoveryRepo, recommendationRefreshCoordinator))
        SocialProfileSettingsScreen(
            viewModel = discoveryViewModel,
            onBack = {
                socialSetupOrigin.value = false
                navController.popBackStack()
            },
            onSaved = { savedProfile ->
                // Only continue to chats when setup was started from there and the profile is now complete.
                val shouldOpenChats = socialSetupOrigin.value &&
                    !savedProfile.publicDisplayName.isNullOrBlank() &&
                    !savedProfile.username.isNullOrBlank()
                socialSetupOrigin.value = false
                socialIdentityAccess.dismiss()
                navController.popBackStack()
                if (shouldOpenChats) {
                    // The signal is incremented rather than set, so every forward from here
                    // changes its value, for example from 2 to 3, even if earlier signals were
                    // never reset.
                    socialChatEntrySignal.value += 1
                    navController.navigateSingleTop(AppRoute.Chats.route)
                }
            }
        )
    }

}
