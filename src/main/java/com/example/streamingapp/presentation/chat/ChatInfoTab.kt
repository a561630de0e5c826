/*
 * Enumerates the tabs of the chat info view, in declaration order.
 */
package com.example.streamingapp.presentation.chat

enum class ChatInfoTab {
    HOME,
    ACTIVITY,
    WATCHED,
    TO_WATCH,
    MEMBERS,
    POSTS,
}
