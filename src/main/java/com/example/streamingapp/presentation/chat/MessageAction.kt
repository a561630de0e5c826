/*
 * Message actions: reply, edit, and two distinct deletion variants.
 */
package com.example.streamingapp.presentation.chat

enum class MessageAction {
    REPLY, EDIT, DELETE_SELF, DELETE_BOTH
}
