/*
 * Turns a per-item key function into an index lookup, so invoke(i) returns key(items[i]).
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.chat.ChatSummary

private class ChatMoviePickerKeyOf(
    private val key: (Any) -> Any,
    private val items: List<ChatSummary>
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
