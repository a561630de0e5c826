package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.MutableIntState
import com.example.streamingapp.data.payment.WebCheckoutRepository
import com.example.streamingapp.presentation.profile.SubscriptionViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Refreshes the web-checkout state and, once [paidRevisionState] has been bumped above zero,
 * reloads [viewModel]. It is the block the subscription-plans destination launches.
 */
internal class SubscriptionPlansLoad(
    private val webCheckout: WebCheckoutRepository,
    private val viewModel: SubscriptionViewModel,
    private val paidRevisionState: MutableIntState
) : suspend (CoroutineScope) -> Unit {
    /**
     * Order matters: the refresh is awaited first and only then is paidRevisionState read. A value of 0
     * refreshes checkout state only, while 1 or more also reloads the subscription data
     * afterwards.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        webCheckout.refresh()
        if (paidRevisionState.intValue > 0) viewModel.load()
    }
}
