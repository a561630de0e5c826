/*
 * Builds the body of the card offered when a title cannot be found: a bold heading, an explanation
 * in a muted colour and a full-width request button. The button does no work itself. It forwards
 * each tap to the onRequestMovie callback the caller supplies, so the request behaviour is decided
 * by the caller.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mail
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun MovieCardContent(onRequestMovie: () -> Unit) {
    // 16 dp padding around the content, with 10 dp gaps between the heading, the explanation and
    // the button.
    Column(
        Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(
            "عنوان موردنظرتان پیدا نشد؟",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            "در صورتی که فیلم یا سریالی را پیدا نمی‌کنید، برای پشتیبانی درخواست بفرستید تا در سریع‌ترین زمان برایتان بارگذاری شود.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        Button(
            onClick = onRequestMovie,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
        ) { Icon(Icons.Default.Mail, null); Text("درخواست فیلم خاص", modifier = Modifier.padding(start = 8.dp)) }
    }
}
