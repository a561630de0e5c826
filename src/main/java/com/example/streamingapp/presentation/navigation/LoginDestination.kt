/*
 * Shows the login screen and wires its back, register and forgot-password actions to navigation.
 * It shares protectedDestination, a mutable route slot, with the rest of the app. Back leaves
 * login for the route stored in that slot, or for Home when nothing is stored.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.streamingapp.presentation.auth.LoginScreen
import com.example.streamingapp.presentation.screens.MainViewModel

internal class LoginDestination(
    private val viewModel: MainViewModel,
    private val navController: NavHostController,
    private val protectedDestination: MutableState<String?>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        LoginScreen(
            viewModel = viewModel,
            onBack = remember(navController) {
                {
                    // For example, a stored route "settings" is used as is; a null slot falls back
                    // to AppRoute.Home.route.
                    val fallback = protectedDestination.value ?: AppRoute.Home.route
                    // The slot is cleared before navigating, so a later back press cannot reuse a
                    // stale route.
                    protectedDestination.value = null
                    navController.navigateSingleTop(fallback)
                }
            },
            onRegister = remember(navController) { { navController.navigate(AppRoute.Register.route) } },
            onForgotPassword = remember(navController) { { navController.navigate(AppRoute.ForgotPassword.route) } },
        )
    }
}
