/*
 * Returns the repository's active watch chats for the view model, without filters or paging.
 */
package com.example.streamingapp.presentation.chat.discovery

import com.example.streamingapp.domain.model.social.ActiveWatchChat

internal suspend fun PeopleDiscoveryViewModel.fetchActiveWatchChats(): List<ActiveWatchChat> =
    repository.getActiveWatchChats()
