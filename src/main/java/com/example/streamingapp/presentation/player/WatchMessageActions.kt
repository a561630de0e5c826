/*
 * Wraps two suspend lambdas so callers can mark a watch message read or send a reply, each
 * reporting success as a Boolean.
 */
package com.example.streamingapp.presentation.player

/**
 * Suspend callbacks for marking a watch message as read and replying to it.
 */
class WatchMessageActions(
    private val readAction: suspend () -> Boolean,
    private val replyAction: suspend (String) -> Boolean
) {
    suspend fun read(): Boolean = readAction()
    suspend fun reply(body: String): Boolean = replyAction(body)
}
