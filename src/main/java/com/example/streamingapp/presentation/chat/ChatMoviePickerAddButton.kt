/*
 * Renders a full-width button that adds the movie given by movieId and contentType to the chat
 * held in selectedChat. The caller owns the state holders and shares them with this button.
 * isAdding disables the button and blocks repeat taps, and addError is cleared before each
 * attempt. A tap that passes the guard sets isAdding and then runs ChatMoviePickerAddAction inside
 * the given scope. It passes the same holders and the onAdded callback along.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.chat.ChatSummary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ChatMoviePickerAddButton(
    private val purple: Color,
    private val selectedChat: MutableState<ChatSummary?>,
    private val scope: CoroutineScope,
    private val viewModel: ChatMoviePickerViewModel,
    private val movieId: String,
    private val contentType: String,
    private val onAdded: (String) -> Unit,
    private val isAdding: MutableState<Boolean>,
    private val addError: MutableState<String?>
) {
    @Composable
    operator fun invoke() {
        Button(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            onClick = remember(selectedChat, scope, viewModel, movieId, contentType, onAdded) {
                {
                    val chat = selectedChat.value
                    // Ignore taps without a selected chat or while an add is already running
                    if (chat != null && !isAdding.value) {
                        // This is set before the launch so that a second tap, arriving before the
                        // coroutine starts, is already rejected by the guard above.
                        isAdding.value = true
                        addError.value = null
                        scope.launch {
                            ChatMoviePickerAddAction(
                                viewModel, chat, movieId, contentType,
                                onAdded, addError, isAdding
                            )(this)
                        }
                    }
                }
            },
            enabled = !isAdding.value,
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(containerColor = purple),
            content = { ChatMoviePickerAddButtonContent(isAdding, selectedChat) }
        )
    }
}
