/*
 * Holds every argument of one ChatScreen call so that call can run again with the same model,
 * controller, callbacks and flag values. Only the Composer and the int handed to invoke change
 * between runs.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.runtime.Composer
import com.example.streamingapp.presentation.player.PublicWatchSessionController

// Recomposition callback that calls ChatScreen again with the captured arguments
class ChatScreensLambda5(
    private val model: ChatConversationViewModel,
    private val controller: PublicWatchSessionController,
    private val onBack: () -> Unit,
    private val onSelect: (com.example.streamingapp.domain.model.chat.ChatSummary) -> Unit,
    private val onOpenChat: (com.example.streamingapp.domain.model.chat.ChatSummary) -> Unit,
    private val onDelete: (com.example.streamingapp.domain.model.chat.ChatSummary) -> Unit,
    private val onRename: (com.example.streamingapp.domain.model.chat.ChatSummary) -> Unit,
    private val onRefresh: () -> Unit,
    private val `$changed`: Int,
    private val `$default`: Int
) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, `$composer`: Int) {
        // Both captured ints are passed through unchanged, so each rerun sees the same flags as
        // the first call.
        ChatScreen(model, controller, onBack, onSelect, onOpenChat, onDelete, onRename, onRefresh, `$changed`, `$default`, composer, `$composer`)
    }
}
