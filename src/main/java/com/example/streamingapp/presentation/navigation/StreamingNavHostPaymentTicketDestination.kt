/*
 * Shows the payment ticket whose id comes from the route argument; back pops the stack.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.data.remote.CardPaymentApi
import com.example.streamingapp.presentation.profile.PaymentTicketScreen

internal class StreamingNavHostPaymentTicketDestination(
    private val cardPaymentApi: CardPaymentApi,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // An absent ticketId argument yields an empty string instead of null.
        val ticketId: String = entry.arguments?.getString("ticketId").orEmpty()
        // Remembered on navController so the screen keeps the same back lambda across
        // recompositions.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        PaymentTicketScreen(ticketId, cardPaymentApi, onBack)
    }
}
