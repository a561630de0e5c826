/*
 * Order status reply from WebCheckoutApi.status; both fields may be absent.
 */
package com.example.streamingapp.data.payment

data class CheckoutStatus(
    val id: String? = null,
    val webCheckoutStatus: String? = null,
)
