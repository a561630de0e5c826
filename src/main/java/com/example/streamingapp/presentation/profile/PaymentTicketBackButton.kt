/*
 * Back button for the payment ticket screen; the auto-mirrored arrow flips in right-to-left
 * layouts and the Persian description labels it for screen readers.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
private fun PaymentTicketBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "بازگشت",
        )
    }
}
