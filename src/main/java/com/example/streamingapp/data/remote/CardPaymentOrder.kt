/*
 * Carries one card payment order: amount, destination cards, expiry and auto-check times, checking
 * flags and the step texts.
 */
package com.example.streamingapp.data.remote

/**
 * Every property has a default, so the class can also be built with no arguments.
 */
data class CardPaymentOrder(
    val id: String = "",
    val status: String = "pending",
    val amount: Long = 0L,
    val currency: String = "IRR",
    val cardNumber: String = "",
    val cardHolder: String? = null,
    val instructions: String? = null,
    val expiresAt: String = "",
    val autoCheckUntil: String = "",
    val canCheck: Boolean = false,
    val automaticChecking: Boolean = false,
    val cards: List<PaymentDestinationCard> = emptyList(),
    val paymentSteps: List<String> = emptyList()
)
