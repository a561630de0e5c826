/*
 * Resolves the discovery candidate catalog destination. Route arguments pick the recommendation
 * source and content type, and DiscoveryCatalogVmFactory builds a catalog ViewModel for that pair,
 * which is loaded once. The candidate screen pairs that ViewModel with the discovery ViewModel,
 * and item clicks record recommendation context before opening rich details.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.data.recommendation.RemoteRecommendationRepository
import com.example.streamingapp.presentation.discovery.DiscoveryCandidateCatalogScreen
import com.example.streamingapp.presentation.discovery.DiscoveryViewModel
import com.example.streamingapp.presentation.home.HomeSectionCatalogViewModel

@Composable
internal fun AnimatedContentScope.DiscoveryCatalogNavContent(
    entry: NavBackStackEntry,
    recommendationIdentityKey: String,
    discoveryViewModel: DiscoveryViewModel?,
    recommendationContextStore: RecommendationContextStore,
    navController: NavHostController,
    recommendationRepo: RemoteRecommendationRepository,
) {
    // Absent arguments fall back to the discovery recommendations source and the "all" content
    // type.
    val source = entry.arguments?.getString("source") ?: "discovery_recommendations"
    val contentType = entry.arguments?.getString("contentType") ?: "all"
    // Source, content type and identity key together form the key, so each combination gets its
    // own ViewModel and paging state.
    val catalogVm: HomeSectionCatalogViewModel = viewModel<HomeSectionCatalogViewModel>(
        key = "discovery-catalog:$source:$contentType:$recommendationIdentityKey",
        factory = DiscoveryCatalogVmFactory(
            contentType = contentType,
            recommendationRepo = recommendationRepo,
            source = source,
        ),
    )
    LaunchedEffect(catalogVm) {
        if (catalogVm.state.value.data == null) catalogVm.reload()
    }
    // requireNotNull throws IllegalArgumentException during composition if no discovery ViewModel
    // was supplied. The click handler stores attribution and explanation label under the item's
    // publicContentUid before navigating to details for that same uid.
    DiscoveryCandidateCatalogScreen(
        viewModel = requireNotNull(discoveryViewModel),
        catalogViewModel = catalogVm,
        onOpen = { item ->
            recommendationContextStore.put(
                item.content.publicContentUid,
                RecommendationNavigationContext(
                    attribution = item.attribution,
                    semanticReason = item.explanationLabel,
                ),
            )
            navController.navigate(AppRoute.RichDetails.create(item.content.publicContentUid))
        },
    )
}
