/*
 * Pairs a chat movie with its media status, which may be null.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.chat.ChatMovie

data class ChatToWatchItem(val movie: ChatMovie, val status: ChatMediaStatus?)
