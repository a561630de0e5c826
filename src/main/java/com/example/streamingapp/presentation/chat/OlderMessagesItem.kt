/*
 * Draws the older-messages row of the chat list: a small spinner while loading, otherwise a text
 * button that calls requestHistory, with a label that depends on whether an error is present.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.OlderMessagesItem(
    isLoadingOlderMessages: Boolean, requestHistory: () -> Unit, olderMessagesError: String?
) {
    Box(modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center) {
        // While loading, the button is not shown at all, so it can't be tapped again until loading
        // ends.
        if (isLoadingOlderMessages) {
            CircularProgressIndicator(modifier = Modifier.padding(10.dp).size(22.dp))
        } else {
            // The same button serves as the retry after an error; the test tag lets UI tests find
            // it.
            TextButton(onClick = requestHistory, modifier = Modifier.testTag("chat_load_older")) {
                OlderMessagesErrorLabel(olderMessagesError)
            }
        }
    }
}
