/*
 * Shows one broadcast message: opening the screen asks the inbox view model to fetch the message
 * by id, which also marks it read, and the open message is drawn with the inbox card. Leaving the
 * screen clears the selection.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun BroadcastDetailScreen(
    viewModel: BroadcastInboxViewModel,
    messageId: String,
    onBack: () -> Unit,
    onUpdate: () -> Unit = {},
) {
    val state by viewModel.state.collectAsState()
    LaunchedEffect(messageId) { viewModel.openMessage(messageId) }
    DisposableEffect(viewModel) { onDispose { viewModel.clearSelectedMessage() } }
    Scaffold(topBar = { BroadcastMessageHeader(title = "پیام", onBack = onBack) }, containerColor = profileInk) { padding ->
        val message = state.selectedMessage?.takeIf { it.id == messageId }
        when {
            message != null -> Column(Modifier.fillMaxSize().padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                BroadcastMessageCard(message = message, onUpdate = onUpdate, onClick = {})
            }
            state.error != null -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Text(state.error.orEmpty(), color = MaterialTheme.colorScheme.error)
            }
            else -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = profileBlue)
            }
        }
    }
}

/** Placeholder of the inbox while it holds no message. */
@Composable
internal fun EmptyBroadcastState(modifier: Modifier = Modifier) {
    Box(modifier, contentAlignment = Alignment.Center) {
        Text("پیامی وجود ندارد", color = profileLilac)
    }
}
