/*
 * Looks up items by index through contentType, whose Nothing? return type makes every result null.
 */
package com.example.streamingapp.presentation.chat

import com.example.streamingapp.domain.model.chat.ChatSummary

private class ChatMoviePickerContentTypeOf(
    private val contentType: (Any) -> Nothing?,
    private val items: List<ChatSummary>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
