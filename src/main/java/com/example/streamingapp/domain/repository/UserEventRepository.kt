/*
 * Contract for tracking user events and synchronously reading back stored ones.
 */
package com.example.streamingapp.domain.repository

import com.example.streamingapp.domain.model.UserEvent

interface UserEventRepository {
    suspend fun track(event: UserEvent)
    fun getStoredEvents(): List<UserEvent>
}
