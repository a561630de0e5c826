/*
 * Records user events in an in-memory list and prints each one to standard output.
 */
package com.example.streamingapp.data.repository

import com.example.streamingapp.domain.model.UserEvent
import com.example.streamingapp.domain.repository.UserEventRepository
import kotlinx.coroutines.delay

class FakeUserEventRepository : UserEventRepository {

    // Events are kept in memory only.
    private val events = mutableListOf<UserEvent>()

    override suspend fun track(event: UserEvent) {
        // With zero, delay returns immediately.
        delay(0)
        events.add(event)
        println("MovieBoxEvent: event=${event.type} movie=${event.movieId} meta=${event.metadata}")
    }

    /**
     * Returns a copy, so later tracking does not change the returned list.
     */
    override fun getStoredEvents(): List<UserEvent> = events.toList()
}
