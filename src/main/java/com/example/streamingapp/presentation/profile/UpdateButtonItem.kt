/*
 * Draws a full-width button with 24 dp rounded corners in a lazy list item, after an 8 dp spacer,
 * and labels it from the message through ButtonLabel.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.BroadcastMessage

@Composable
internal fun LazyItemScope.UpdateButtonItem(
    message: BroadcastMessage,
    onOpenUpdate: () -> Unit,
) {
    Spacer(Modifier.height(8.dp))
    // The button is always enabled, so a tap on a message with a null releaseVersionCode still
    // gives press feedback but never calls onOpenUpdate.
    Button(
        // Only opens the update when the message carries a release version.
        onClick = { if (message.releaseVersionCode != null) onOpenUpdate() },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        content = { ButtonLabel(message) },
    )
}
