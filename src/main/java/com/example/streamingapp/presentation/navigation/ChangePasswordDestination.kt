/*
 * Navigation destination that shows the change-password screen backed by the main view model and
 * leaves it through the nav controller.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.presentation.auth.ChangePasswordScreen
import com.example.streamingapp.presentation.screens.MainViewModel

@Composable
internal fun ChangePasswordDestination(
    animatedScope: AnimatedContentScope,
    entry: NavBackStackEntry,
    viewModel: MainViewModel,
    navController: NavHostController,
) {
    // Both lambdas passed to the screen pop the back stack, so whichever one the screen calls,
    // navigation leaves this destination the same way.
    ChangePasswordScreen(
        viewModel,
        {
            navController.popBackStack()
        },
        {
            navController.popBackStack()
        }
    )
}
