package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.MutableIntState
import com.example.streamingapp.data.payment.WebCheckoutRepository
import com.example.streamingapp.presentation.profile.SubscriptionViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Refreshes the web-checkout state and, once [paidRevision] has been bumped above zero,
 * reloads [vm].
 */
internal class PaidRevisionRefresh(
    private val webCheckout: WebCheckoutRepository,
    private val vm: SubscriptionViewModel,
    private val paidRevision: MutableIntState
) {
    /**
     * Order matters: the refresh is awaited first and only then is paidRevision read. A value of 0
     * refreshes checkout state only, while 1 or more also reloads the subscription data
     * afterwards.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        webCheckout.refresh()
        if (paidRevision.intValue > 0) vm.load()
    }
}
