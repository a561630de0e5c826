/*
 * Describes a card to pay to; id and number default to empty strings, and the bank name to a fixed
 * value.
 */
package com.example.streamingapp.data.remote

data class PaymentDestinationCard(
    val id: String = "",
    val cardNumber: String = "",
    val cardHolder: String? = null,
    val bankName: String = "بانک ملی ایران",
)
