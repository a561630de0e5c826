/*
 * Composition-wide chat access policy, defaulting to ChatAccessPolicy() when no value is provided.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.runtime.staticCompositionLocalOf

import com.example.streamingapp.domain.model.chat.ChatAccessPolicy

val LocalChatAccessPolicy = staticCompositionLocalOf { ChatAccessPolicy() }
