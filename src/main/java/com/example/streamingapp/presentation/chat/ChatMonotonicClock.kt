/*
 * Wraps chatMonotonicMs as a no-argument function object that returns a Long.
 */
package com.example.streamingapp.presentation.chat

private object ChatMonotonicClock : () -> Long {
    override fun invoke(): Long = chatMonotonicMs()
}
