/*
 * One page of recipients with a hasMore flag; defaults give an empty page numbered 1.
 */
package com.example.streamingapp.data.chat

data class ShareRecipientPage(
    val items: List<ShareRecipient> = emptyList(),
    val hasMore: Boolean = false,
    val page: Int = 1,
)
