/*
 * Passes the reply body unchanged to WatchMessageActions, with no trimming or empty check.
 */
package com.example.streamingapp.presentation.player

internal suspend fun replyToMessage(actions: WatchMessageActions, body: String) {
    actions.reply(body)
}
