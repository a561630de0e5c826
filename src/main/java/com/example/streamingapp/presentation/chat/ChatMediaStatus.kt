/*
 * Status of a to-watch item; null means neither watching nor watched.
 */
package com.example.streamingapp.presentation.chat

enum class ChatMediaStatus { WATCHING, WATCHED }
