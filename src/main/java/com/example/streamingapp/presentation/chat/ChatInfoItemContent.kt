/*
 * Draws a chat info header row with a back button, a bold title filling the leftover width, and a
 * trailing more button that opens a dropdown of management actions. The dropdown's open flag is
 * the caller-supplied managementOpen state: the more button sets it true, a dismiss sets it false,
 * and ManagementMenuItems receives it along with the mute and block callbacks and the chat
 * details.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.example.streamingapp.domain.model.chat.ChatDetails
import com.example.streamingapp.presentation.screens.BackIcon
import com.example.streamingapp.presentation.screens.MoreIcon

internal class ChatInfoItemContent(
    private val onBack: () -> Unit,
    private val managementOpen: MutableState<Boolean>,
    private val onToggleMute: () -> Unit,
    private val onToggleBlock: () -> Unit,
    private val details: ChatDetails
) {

    @Composable
    fun Content() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                BackIcon()
            }

            // Weight 1f gives the title all the width the two icon buttons leave, which pushes the
            // menu button to the row's end.
            Text(
                text = "اطلاعات گروه",
                modifier = Modifier.weight(1f),
                fontWeight = FontWeight.Bold,
            )

            // Management menu anchored at the end of the header row
            Box(contentAlignment = Alignment.TopStart) {
                IconButton(onClick = { managementOpen.value = true }) {
                    MoreIcon()
                }

                // Reading managementOpen.value here makes any change to the flag recompose this
                // menu, showing or hiding it.
                DropdownMenu(
                    expanded = managementOpen.value,
                    onDismissRequest = { managementOpen.value = false },
                ) {
                    ManagementMenuItems(
                        onToggleMute = onToggleMute,
                        onToggleBlock = onToggleBlock,
                        details = details,
                        managementOpen = managementOpen,
                    )
                }
            }
        }

    }
}

/** The management menu's entries: mute and block, each closing the menu before it acts. */
@Composable
private fun ManagementMenuItems(
    onToggleMute: () -> Unit,
    onToggleBlock: () -> Unit,
    details: ChatDetails,
    managementOpen: MutableState<Boolean>,
) {
    DropdownMenuItem(
        text = { Text(if (details.summary.isMuted) "فعال کردن صدا" else "بی‌صدا کردن") },
        onClick = {
            managementOpen.value = false
            onToggleMute()
        },
    )
    DropdownMenuItem(
        text = { Text(if (details.blocked) "رفع مسدودی" else "مسدود کردن") },
        onClick = {
            managementOpen.value = false
            onToggleBlock()
        },
    )
}
