/*
 * Renders the forgot-password destination with a MainViewModel passed in from outside and two
 * remembered navigation callbacks. One callback pushes the reset-password route and the other pops
 * back. No ViewModel is created here, and each callback sits in its own replace group and is
 * rebuilt only when the NavHostController instance changes.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.presentation.auth.ForgotPasswordScreen
import com.example.streamingapp.presentation.screens.MainViewModel

internal class ForgotPasswordRoute(
    private val viewModel: MainViewModel,
    private val navController: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        bse: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val composer = currentComposer
        val i = 0
        if (isTraceInProgress()) {
            traceEventStart(
                -1943269441, i, -1,
                "com.example.streamingapp.presentation.navigation.StreamingNavHost.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (StreamingNavHost.kt:1160)"
            )
        }
        // Each callback lives in its own group with a separate key, so the two rememberedValue
        // reads use separate slots and never return each other's lambda.
        composer.startReplaceGroup(1199747102)
        val changedInstance = composer.changedInstance(navController)
        var rememberedValue = composer.rememberedValue()
        if (changedInstance || rememberedValue == Composer.Empty) {
            val anonymousClass1 = object : Function0<Unit> {
                override fun invoke() {
                    // Reset is pushed on top without popping, so this screen stays on the stack
                    // beneath it.
                    navController.navigate(AppRoute.ResetPassword.route)
                }
            }
            composer.updateRememberedValue(anonymousClass1)
            rememberedValue = anonymousClass1
        }
        val onNavigateToReset = rememberedValue as Function0<Unit>
        composer.endReplaceGroup()
        composer.startReplaceGroup(1199749990)
        val changedInstance2 = composer.changedInstance(navController)
        var rememberedValue2 = composer.rememberedValue()
        if (changedInstance2 || rememberedValue2 == Composer.Empty) {
            val anonymousClass2 = object : Function0<Unit> {
                override fun invoke() {
                    // Back removes the current top entry from the stack.
                    navController.popBackStack()
                }
            }
            composer.updateRememberedValue(anonymousClass2)
            rememberedValue2 = anonymousClass2
        }
        val onBack = rememberedValue2 as Function0<Unit>
        composer.endReplaceGroup()
        // The MainViewModel given to the route is passed straight through rather than looked up,
        // so the screen works on the instance the route was built with.
        ForgotPasswordScreen(
            viewModel,
            onNavigateToReset,
            onBack
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
