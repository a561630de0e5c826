/*
 * Adapts RegistrationCodeScreen into a navigation destination backed by the shared MainViewModel.
 * The screen's outcomes become back-stack moves here; the animation scope and back-stack entry go
 * unused.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.streamingapp.presentation.auth.RegistrationCodeScreen
import com.example.streamingapp.presentation.screens.MainViewModel

internal class RegistrationCodeDestination(
    private val viewModel: MainViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // On authentication the Home route goes through navigateSingleTop, not a plain navigate.
        // Back pops the top back-stack entry.
        RegistrationCodeScreen(
            viewModel = viewModel,
            onAuthenticated = {
                navigateSingleTop(navController, AppRoute.Home.route)
            },
            onBack = { navController.popBackStack() }
        )
    }
}
