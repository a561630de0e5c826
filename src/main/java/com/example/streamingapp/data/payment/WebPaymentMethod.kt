/*
 * Holds one web payment method, with every field nullable and defaulting to null so partial data
 * can be built.
 */
package com.example.streamingapp.data.payment

data class WebPaymentMethod(
    val id: String? = null,
    val type: String? = null,
    val title: String? = null,
    val description: String? = null,
    val enabled: Boolean? = null,
    val displayOrder: Int? = null,
    val iconUrl: String? = null,
    val destinationUrl: String? = null,
)
