/*
 * Renders the support-ticket route by reading the ticket id from the back-stack entry, asking
 * SupportViewModel to open it, and choosing a screen from the category of the ticket the view
 * model reports as selected. The choice can change after first composition, because the category
 * is known only once the state carries this ticket. Both screens get popBackStack as their back
 * action.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.example.streamingapp.data.remote.CardPaymentApi
import com.example.streamingapp.presentation.profile.PaymentTicketScreen
import com.example.streamingapp.presentation.profile.SupportTicketDetailScreen
import com.example.streamingapp.presentation.profile.SupportViewModel

internal class TicketDetailContent(
    private val supportViewModel: SupportViewModel,
    private val cardPaymentApi: CardPaymentApi,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
            // If the ticketId argument is missing, composition ends here and nothing is drawn for
            // the route.
            val ticketId = entry.arguments?.getString("ticketId") ?: return

            // Keyed on ticketId, so openTicket runs once per id rather than on every
            // recomposition, and runs again if the id changes.
            LaunchedEffect(ticketId) { supportViewModel.openTicket(ticketId) }
            val supportState by supportViewModel.state.collectAsStateWithLifecycle()
            // The id check ignores a ticket left selected by an earlier route. For example, with
            // selectedTicket id "7" and route id "9", category is null and the plain detail screen
            // shows.
            val category = supportState.selectedTicket
                ?.takeIf { it.id == ticketId }
                ?.category

            // Tickets in the payment-issue category open the card payment flow instead of the plain detail view.
            if (category == "\u0627\u0634\u06a9\u0627\u0644 \u062f\u0631 \u067e\u0631\u062f\u0627\u062e\u062a") {
                PaymentTicketScreen(ticketId, cardPaymentApi, navController::popBackStack)
            } else {
                SupportTicketDetailScreen(supportViewModel, ticketId, navController::popBackStack)
            }
    }
}
