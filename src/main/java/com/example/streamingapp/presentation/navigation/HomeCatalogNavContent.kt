/*
 * Resolves a home-section catalog destination. It reads the section id from the back-stack entry
 * and gets a catalog ViewModel scoped to that section and recommendation identity. It triggers the
 * first load, then renders the catalog screen with its callbacks bound to that ViewModel. Section
 * previews inside the catalog are drawn by HomeSectionPosterContent, which receives the home
 * ViewModel, repositories, navigation controller and context store passed through here.
 */
package com.example.streamingapp.presentation.navigation

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.data.recommendation.RemoteRecommendationRepository
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.presentation.home.HomeSectionCatalogScreen
import com.example.streamingapp.presentation.home.HomeSectionCatalogViewModel
import com.example.streamingapp.presentation.home.HomeViewModel
import com.example.streamingapp.presentation.screens.StreamingUiState
import com.example.streamingapp.recommendation.RecommendationRefreshCoordinator

@Composable
internal fun AnimatedContentScope.HomeCatalogNavContent(
    entry: NavBackStackEntry,
    recommendationIdentityKey: String,
    homeViewModel: HomeViewModel,
    recommendationRepo: RemoteRecommendationRepository,
    context: Context,
    recommendationContextStore: RecommendationContextStore,
    navController: NavHostController,
    mainStateDelegate: State<StreamingUiState>,
    movieRepo: MovieRepository,
    eventRepo: DurableUserEventRepository,
    recommendationRefreshCoordinator: RecommendationRefreshCoordinator,
) {
    // A missing argument becomes an empty id rather than null, so the key and factory still get a
    // string; with identity "abc" the key would be "home-catalog::abc".
    val sectionId = entry.arguments?.getString("sectionId").orEmpty()
    // The key combines section and recommendation identity, so a new identity key yields a
    // separate ViewModel instance instead of reusing one that holds data for the previous
    // identity.
    val catalogVm: HomeSectionCatalogViewModel = viewModel<HomeSectionCatalogViewModel>(
        key = "home-catalog:$sectionId:$recommendationIdentityKey",
        factory = HomeSectionCatalogViewModelFactory(homeViewModel, sectionId, recommendationRepo),
    )
    // Keyed on the ViewModel, this runs once per instance. The null check skips the reload when a
    // retained instance already holds data, avoiding a refetch on recomposition or on returning to
    // this entry.
    LaunchedEffect(catalogVm) {
        if (catalogVm.state.value.data == null) {
            catalogVm.reload()
        }
    }
    // Collection pauses while the lifecycle is below STARTED, and the screen recomposes from the
    // latest state when it resumes.
    val catalogState by catalogVm.state.collectAsStateWithLifecycle()
    HomeSectionCatalogScreen(
        state = catalogState,
        onFilters = catalogVm::applyFilters,
        onSort = catalogVm::sort,
        onRetry = catalogVm::reload,
        onMore = catalogVm::more,
        card = { preview ->
            HomeSectionPosterContent(
                sectionId = sectionId,
                recommendationIdentityKey = recommendationIdentityKey,
                context = context,
                homeViewModel = homeViewModel,
                recommendationContextStore = recommendationContextStore,
                navController = navController,
                mainStateDelegate = mainStateDelegate,
                movieRepo = movieRepo,
                eventRepo = eventRepo,
                recommendationRefreshCoordinator = recommendationRefreshCoordinator,
            )(preview)
        },
    )
}
