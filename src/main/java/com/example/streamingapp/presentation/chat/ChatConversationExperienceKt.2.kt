/*
 * Shows session messages in a scrolling list, with a reply box that appears once a message is
 * selected. The selection and the reply draft are remembered local state. Each row gets the
 * selection holder and onSelect. Sending calls onReply and then clears both states, which hides
 * the reply box again.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.social.WatchSessionMessage

// Lists the shared watch messages and lets the user reply to the selected one.
@Composable
private fun AcceptedWatchMessagePanel(
    list: List<WatchSessionMessage>,
    onReply: (WatchSessionMessage, String) -> Unit,
    onSelect: (WatchSessionMessage) -> Unit,
    modifier: Modifier = Modifier
) {
    // Holds the message being replied to; null hides the reply row. The value survives
    // recomposition but is lost when the panel leaves composition.
    val selected = remember { mutableStateOf<WatchSessionMessage?>(null) }
    // Only the send button clears the draft, so text typed for one message stays when another
    // message is selected.
    val reply = remember { mutableStateOf("") }
    // The background is applied before the padding, so the 10dp inset sits inside the rounded
    // backdrop.
    Column(modifier = modifier.background(Color(0xCC0B1324), RoundedCornerShape(18.dp)).padding(10.dp), Arrangement.Top, Alignment.Start) {
        Text(text = "\u067e\u06cc\u0627\u0645\u200c\u0647\u0627\u06cc \u062a\u0645\u0627\u0634\u0627\u06cc \u0645\u0634\u062a\u0631\u06a9", fontWeight = FontWeight.Bold, modifier = Modifier.padding(6.dp))
        // weight(1f) gives the list the leftover height, so the header and reply row always stay
        // visible.
        LazyColumn(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Keying by publicUid keeps rows stable when the list changes; LazyColumn throws on
            // duplicate keys.
            items(list, key = { it.publicUid }) { message ->
                WatchMessageItem(message, selected, onSelect)
            }
        }
        // The reply label and the send handler both use this captured selection.
        selected.value?.let { current ->
            Text(
                text = "\u067e\u0627\u0633\u062e \u0628\u0647 ${current.senderDisplayName}",
                style = MaterialTheme.typography.labelSmall
            )
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) lets the field fill the row width left beside the send button.
                OutlinedTextField(
                    value = reply.value,
                    onValueChange = { reply.value = it },
                    modifier = Modifier.weight(1f),
                    maxLines = 2
                )
                // Blank replies are not sent, but pressing still clears the draft and the
                // selection.
                IconButton(onClick = {
                    if (reply.value.isNotBlank()) onReply(current, reply.value)
                    reply.value = ""
                    selected.value = null
                }) { Icon(Icons.AutoMirrored.Outlined.Send, contentDescription = "\u0627\u0631\u0633\u0627\u0644 \u067e\u0627\u0633\u062e") }
            }
        }
    }
}
