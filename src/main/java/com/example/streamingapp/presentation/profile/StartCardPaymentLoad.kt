package com.example.streamingapp.presentation.profile

import androidx.compose.runtime.MutableState
import com.example.streamingapp.data.remote.CardPaymentApi
import com.example.streamingapp.data.remote.CardPaymentOrder
import kotlinx.coroutines.CoroutineScope

/** Coroutine body that loads the card payment order for [planId]. */
private fun startCardPaymentLoad(
    api: CardPaymentApi,
    planId: String,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    orderId: MutableState<String?>,
    key: MutableState<String?>,
    order: MutableState<CardPaymentOrder?>,
): suspend CoroutineScope.() -> Unit = {
    loadCardPayment(api, planId, busy, error, orderId, key, order)
}
