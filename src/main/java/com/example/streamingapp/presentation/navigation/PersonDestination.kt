/*
 * Shows the catalog person screen for a route. It takes the person id from the entry arguments,
 * gets a PersonViewModel under a per-person key, and forwards back and movie clicks to the
 * navigation controller.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.streamingapp.domain.repository.MovieRepository
import com.example.streamingapp.presentation.details.PersonScreen
import com.example.streamingapp.presentation.details.PersonViewModel

class PersonDestination(
    private val navController: NavHostController,
    private val movieRepo: MovieRepository
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Without a personId argument the function returns before drawing anything.
        val id = entry.arguments?.getString("personId") ?: return
        // Keyed per person so each person screen keeps its own view model.
        val viewModel: PersonViewModel = viewModel(
            key = "catalog_person_$id",
            factory = PersonViewModelFactory(movieRepo)
        )
        // For person id 7 the key is catalog_person_7. Tapping a movie navigates to the rich
        // details route for that movie's id.
        PersonScreen(
            personId = id,
            viewModel = viewModel,
            onBack = { navController.popBackStack() },
            onRichDetailsClick = { movieId -> navController.navigate(AppRoute.RichDetails.create(movieId)) }
        )
    }
}
