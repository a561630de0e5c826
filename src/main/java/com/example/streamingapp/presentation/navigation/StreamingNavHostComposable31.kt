/*
 * Shows the history screen and routes a picked video id to its details destination; the
 * AnimatedContentScope receiver lets a NavHost destination call it, but the body never uses that
 * receiver.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import com.example.streamingapp.presentation.screens.HistoryScreen
import com.example.streamingapp.presentation.screens.MainViewModel

@Composable
fun AnimatedContentScope.StreamingNavHostComposable31(
    viewModel: MainViewModel,
    navController: NavHostController,
) {
    // Keyed on navController so HistoryScreen gets the same lambda across recompositions and only
    // a new one when the controller changes.
    val onVideoSelected = remember(navController) {
        { id: String -> navController.navigate(AppRoute.Details.create(id)) }
    }
    HistoryScreen(
        viewModel = viewModel,
        onVideoSelected = onVideoSelected,
    )
}
