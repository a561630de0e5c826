/*
 * Fills the send button's row with a 20dp send icon, an 8dp gap and a one-line label that
 * ellipsizes.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.chat.ChatSummary

@Composable
internal fun RowScope.ChatMoviePickerSendButtonContent(
    isAdding: MutableState<Boolean>,
    selectedChat: MutableState<ChatSummary?>,
) {
    Icon(
        imageVector = CinemaSendIcon,
        contentDescription = null,
        modifier = Modifier.size(20.dp),
    )
    Spacer(Modifier.width(8.dp))
    // While isAdding is true, a progress label replaces the chat name. Otherwise the label is a
    // fixed prefix followed by the selected chat's title, or the prefix alone when nothing is
    // selected.
    val label = if (isAdding.value) {
        "در حال ارسال…"
    } else {
        "ارسال به " + selectedChat.value?.title.orEmpty()
    }
    Text(
        text = label,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}
