/*
 * Shows the reset password screen backed by the MainViewModel from the constructor. Finishing the
 * reset leads to the login route, and back pops the stack.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.presentation.auth.ResetPasswordScreen
import com.example.streamingapp.presentation.screens.MainViewModel

class ResetPasswordRoute(
    private val mainViewModel: MainViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        val vm = mainViewModel
        // Completion goes through navigateSingleTop with the login route, not popBackStack, so the
        // user reaches login even when it is not the previous entry.
        val onLogin: () -> Unit = remember(navController) {
            { navController.navigateSingleTop(AppRoute.Login.route) }
        }
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        ResetPasswordScreen(
            viewModel = vm,
            onResetComplete = onLogin,
            onBack = onBack
        )
    }
}
