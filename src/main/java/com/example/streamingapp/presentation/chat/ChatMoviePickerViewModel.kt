/*
 * Backs a picker that lists open chats and adds a movie or series to one of them through
 * ChatRepository. Both are suspend calls that the caller runs in a coroutine.
 */
package com.example.streamingapp.presentation.chat

import androidx.lifecycle.ViewModel
import com.example.streamingapp.domain.model.chat.AddMovieToChatRequest
import com.example.streamingapp.domain.model.chat.ChatFilter
import com.example.streamingapp.domain.model.chat.ChatSummary
import com.example.streamingapp.domain.repository.ChatRepository

class ChatMoviePickerViewModel(private val repository: ChatRepository) : ViewModel() {
    /**
     * Closed chats are excluded, so a title cannot be added to them.
     */
    suspend fun loadChats(): List<ChatSummary> = repository.getChats(ChatFilter.ALL).filterNot { it.isClosed }
    suspend fun addTitle(chatUid: String, titleUid: String, contentType: String) {
        // A movie passes the uid positionally and a series passes it as seriesId. Any other type
        // throws IllegalStateException before the repository is called.
        repository.addMovieToChat(
            chatUid,
            when (contentType) {
                "movie" -> AddMovieToChatRequest("movie", titleUid)
                "series" -> AddMovieToChatRequest("series", seriesId = titleUid)
                else -> error("Expected a movie or series")
            },
        )
    }
}
