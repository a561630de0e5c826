/*
 * Actions offered on a chat list entry: pin, two delete scopes, block.
 */
package com.example.streamingapp.presentation.chat

enum class ChatListAction {
    PIN,
    DELETE_FOR_ME,
    DELETE_FOR_BOTH,
    BLOCK,
}
