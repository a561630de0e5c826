/*
 * Shows the card payment screen for the plan id carried in the route. When the screen issues a
 * ticket, it moves on to that ticket's destination and leaves the card screen beneath it on the
 * back stack.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.data.auth.AuthStore
import com.example.streamingapp.data.remote.CardPaymentApi
import com.example.streamingapp.presentation.profile.CardPaymentScreen

internal class StreamingNavHostCardPaymentDestination(
    private val authStore: AuthStore,
    private val cardPaymentApi: CardPaymentApi,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A missing planId argument becomes an empty string rather than null, so the screen always
        // receives a non-null id.
        val planId: String =
            entry.arguments?.getString(
                "planId",
            ).orEmpty()
        // Read again on every composition, so the screen gets the current identity key.
        val authToken: String =
            authStore.identityKey()
        val onBack: () -> Unit =
            remember(
                this@StreamingNavHostCardPaymentDestination.navController,
            ) {
                {
                    navController.popBackStack()
                }
            }
        // Plain navigate with no popUpTo, so back from the ticket returns to the card payment
        // screen.
        val onIssued: (String) -> Unit =
            remember(
                this@StreamingNavHostCardPaymentDestination.navController,
            ) {
                { ticketId: String ->
                    navController.navigate(
                        route = AppRoute.PaymentTicket.create(
                            ticketId,
                        ),
                    )
                }
            }
        CardPaymentScreen(
            planId,
            authToken,
            cardPaymentApi,
            onBack,
            onIssued,
        )
    }
}
