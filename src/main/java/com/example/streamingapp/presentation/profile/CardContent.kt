/*
 * Renders one broadcast message as a full-width card with 20 dp rounded corners inside a lazy list
 * item, passing the message to CardBody to fill the card.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.BroadcastMessage
import com.example.streamingapp.presentation.theme.CinematicCard

@Composable
internal fun LazyItemScope.CardContent(
    message: BroadcastMessage,
) {
    CinematicCard(
        modifier = Modifier.fillMaxWidth(),
        cornerRadius = 20.dp,
        content = { CardBody(message) },
    )
}
