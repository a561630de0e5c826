/*
 * Reply from reserve or recover; any field may be absent.
 */
package com.example.streamingapp.data.payment

data class CheckoutReservation(
    val orderId: String? = null,
    val checkoutUrl: String? = null,
    val status: String? = null,
)
