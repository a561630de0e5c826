/*
 * Holds per-recipient outcomes, empty by default, plus an optional group chat uid.
 */
package com.example.streamingapp.data.chat

data class ShareDeliveryResult(
    val results: List<ShareDeliveryOutcome> = emptyList(),
    val groupChatUid: String? = null,
)
