/*
 * Asks the user to confirm removing the named entry; dismissing or cancelling calls only
 * onDismiss, while confirming calls onDismiss and then onConfirm.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun RelationshipRemovalConfirmation(
    name: String,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Because onDismiss runs first, a caller that hides the dialog there has it closed before
    // onConfirm acts.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { onDismiss(); onConfirm() }) { Text("حذف", color = Color(0xFFFF4D6D)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("لغو") } },
        title = { Text("تایید حذف") },
        text = { Text("آیا از حذف $name مطمئن هستید؟") },
        shape = RoundedCornerShape(24.dp),
        containerColor = Color(0xFF111021),
    )
}
