/*
 * Renders a bold heading and a row of three filter chips, one per ticket priority, all bound to a
 * MutableState that the caller owns. A chip shows as selected when its priority equals the state's
 * value. Tapping a chip writes its priority back, which recomposes the row so that only that chip
 * is highlighted.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.TicketPriority

internal class NewTicketTabPriorityItem(
    private val selectedPriority: MutableState<TicketPriority>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Text("اولویت", fontWeight = FontWeight.Bold)
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // This list sets the chip order in the row, and a TicketPriority left out of it cannot
            // be picked from this item.
            listOf(
                TicketPriority.LOW to "کم",
                TicketPriority.MEDIUM to "متوسط",
                TicketPriority.HIGH to "زیاد",
            ).forEach { (priority, label) ->
                run {
                    FilterChip(
                        selected = selectedPriority.value == priority,
                        onClick = { selectedPriority.value = priority },
                        label = { Text(label) },
                    )
                }
            }
        }
    }
}
