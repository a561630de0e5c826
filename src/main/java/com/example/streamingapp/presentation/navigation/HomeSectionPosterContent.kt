/*
 * Wraps one recommendation as a home-section poster. Each item gets its own title-interaction view
 * model, which reloads on every resume and shows any load or save error once as a toast. Poster
 * clicks record the open, keep the item's attribution for the details screen, and navigate there.
 * Like and seen toggles go through the view model for logged-in users and otherwise go to the
 * login route.
 */
package com.example.streamingapp.presentation.navigation

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.domain.model.RecommendationItem
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.presentation.details.TitleInteractionViewModel
import com.example.streamingapp.presentation.home.HomeSectionPoster
import com.example.streamingapp.presentation.home.HomeViewModel
import com.example.streamingapp.presentation.screens.StreamingUiState
import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator

/**
 * Used as a composable item renderer. Every instance holds the same section-level dependencies,
 * and only the item changes between calls.
 */
internal class HomeSectionPosterContent(
    private val sectionId: String,
    private val recommendationIdentityKey: String,
    private val context: Context,
    private val homeViewModel: HomeViewModel,
    private val recommendationContextStore: RecommendationContextStore,
    private val navController: NavHostController,
    private val mainStateDelegate: State<StreamingUiState>,
    private val movieRepo: MovieRepository,
    private val eventRepo: DurableUserEventRepository,
    private val recommendationRefreshCoordinator: RecommendationRefreshCoordinator,
) : @Composable (RecommendationItem) -> Unit {
    @Composable
    override fun invoke(item: RecommendationItem) {
        val movie = item.movie
        // The key combines the section, the title type and id, and the recommendation identity.
        // The same title shown in two sections, or under another identity key, therefore gets a
        // separate view model in the enclosing store.
        val interactionVm: TitleInteractionViewModel = viewModel(
            key = "home-catalog-interaction:$sectionId:${movie.type}:${movie.id}:$recommendationIdentityKey",
            factory = TitleInteractionViewModelFactory(
                movieRepo,
                eventRepo,
                recommendationRefreshCoordinator,
                mainStateDelegate
            )
        )
        // Reload the title interaction every time the screen resumes.
        LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
            interactionVm.load(movie.id, item.attribution)
        }
        val interactionState by interactionVm.state.collectAsStateWithLifecycle()
        // The effect restarts whenever the error value changes, and a null value does nothing.
        // After the toast, clearError is called so the view model's error can be cleared.
        LaunchedEffect(interactionState.error) {
            val error = interactionState.error
            if (error != null) {
                android.widget.Toast.makeText(context, error, android.widget.Toast.LENGTH_LONG).show()
                interactionVm.clearError()
            }
        }
        // The poster counts as busy while the interaction is either loading or saving.
        HomeSectionPoster(
            movie = movie,
            interaction = interactionState.interaction,
            busy = interactionState.isSaving || interactionState.isLoading,
            onOpen = remember(homeViewModel, item, recommendationContextStore, movie, navController) {
                {
                    // The open is reported to the home view model before navigating, so it is
                    // recorded even if navigation leaves this screen.
                    homeViewModel.onRecommendationOpened(item)
                    // Context is stored only when the item carries attribution. Items without it
                    // navigate with nothing stored for that movie id.
                    item.attribution?.let {
                        recommendationContextStore.put(
                            movie.id,
                            RecommendationNavigationContext(attribution = it, semanticReason = item.reason),
                        )
                    }
                    navController.navigate(AppRoute.RichDetails.create(movie.id))
                }
            },
            onLike = remember(mainStateDelegate, interactionVm, navController) {
                {
                    // Login is read from the State at click time, so the remembered lambda does
                    // not need to be rebuilt when login changes.
                    if (mainStateDelegate.value.isLoggedIn) interactionVm.toggleLike()
                    else navController.navigate(AppRoute.Login.route)
                }
            },
            onSeen = remember(mainStateDelegate, interactionVm, interactionState.interaction, navController) {
                {
                    // The interaction is captured when the lambda is built, so it is one of the
                    // remember keys and the lambda is rebuilt whenever the interaction changes.
                    if (mainStateDelegate.value.isLoggedIn) {
                        // An explicit answer wins; otherwise a fully watched video counts as seen.
                        val seen = interactionState.interaction?.seenAnswer
                            ?: interactionState.interaction?.videoTime?.isWatched
                            ?: false
                        // For example, with no seenAnswer and a watched videoTime, seen is true
                        // and the answer sent is false. With no interaction at all, seen is false
                        // and true is sent.
                        interactionVm.setSeenAnswer(!seen)
                    } else navController.navigate(AppRoute.Login.route)
                }
            },
        )
    }
}
