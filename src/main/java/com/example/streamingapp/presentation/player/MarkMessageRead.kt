/*
 * Passes the read mark to the given WatchMessageActions and adds no logic of its own.
 */
package com.example.streamingapp.presentation.player

internal suspend fun markMessageRead(actions: WatchMessageActions) {
    actions.read()
}
