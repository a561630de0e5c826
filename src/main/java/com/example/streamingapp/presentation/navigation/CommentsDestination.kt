/*
 * Renders the comments screen for one movie route. It reads the movie id from the back stack entry
 * and gets a details view model keyed to that id. It then wires the screen's back, profile and
 * review callbacks to the navigation controller. The repositories only pass through to the
 * factory, which runs only when no view model exists yet under the key in the current
 * ViewModelStoreOwner.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.streamingapp.data.details.DetailEngagementConsentRepository
import com.example.streamingapp.data.events.DurableUserEventRepository
import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.domain.repository.PeopleDiscoveryRepository
import com.example.streamingapp.presentation.details.CommentsScreen
import com.example.streamingapp.presentation.details.MovieDetailsViewModel

class CommentsDestination(
    private val navController: NavHostController,
    private val movieRepo: MovieRepository,
    private val eventRepo: DurableUserEventRepository,
    private val peopleDiscoveryRepo: PeopleDiscoveryRepository,
    private val detailConsentRepo: DetailEngagementConsentRepository
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing movieId argument ends the function here, so nothing is drawn for this entry.
        val movieId = entry.arguments?.getString("movieId") ?: return
        
        // Keyed per movie so each movie's comments keep their own view model.
        val viewModel: MovieDetailsViewModel = viewModel(
            key = "comments_$movieId",
            factory = MovieDetailsViewModelFactory(
                movieRepo,
                eventRepo,
                peopleDiscoveryRepo,
                detailConsentRepo
            )
        )
        // For movie id 42 the key is comments_42. The click callbacks push routes that AppRoute
        // builds from the clicked id, while back pops one entry.
        CommentsScreen(
            viewModel = viewModel,
            movieId = movieId,
            onBack = { navController.popBackStack() },
            onAuthorProfile = { id -> navController.navigate(AppRoute.CinematicProfile.create(id)) },
            onReviewLikes = { id -> navController.navigate(AppRoute.SocialReview.create(id)) }
        )
    }
}
