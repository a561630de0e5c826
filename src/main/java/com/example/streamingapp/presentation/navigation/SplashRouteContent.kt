/*
 * Renders the splash screen and, once its callback runs, navigates single-top to Home for
 * logged-in users or to Login otherwise.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.example.streamingapp.presentation.screens.SplashScreen
import com.example.streamingapp.presentation.screens.StreamingUiState

@Composable
internal fun AnimatedContentScope.SplashRouteContent(
    navController: NavHostController,
    mainState: State<StreamingUiState>
) {
    SplashScreen {
        // The flag is read inside the callback, so the value current when it fires picks the
        // route.
        navController.navigateSingleTop(
            if (mainState.value.isLoggedIn) {
                AppRoute.Home.route
            } else {
                AppRoute.Login.route
            }
        )
    }
}
