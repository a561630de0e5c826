/*
 * Shows UpdateScreen as a navigation destination. The current update state is read from a Compose
 * State, user actions are forwarded unchanged to the supplied handler, and closing pops this entry
 * off the back stack.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.example.streamingapp.domain.update.UpdateState
import com.example.streamingapp.presentation.update.UpdateScreen
import com.example.streamingapp.presentation.update.UpdateUiAction

internal class UpdateDestination(
    private val navController: NavHostController,
    private val handleUpdateAction: (UpdateUiAction) -> Unit,
    private val updateState: State<UpdateState>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Reading updateState.value during composition subscribes this call, so a new UpdateState
        // recomposes the screen. The back button is always shown on this route.
        UpdateScreen(
            state = updateState.value,
            hideBack = false,
            onBack = { navController.popBackStack() },
            onAction = handleUpdateAction
        )
    }
}
