/*
 * Draws one selectable payment option as a row with a leading icon, the option title and a
 * radio-style marker showing whether it is selected. The class is itself a composable lambda, so a
 * caller can build one instance per option and pass it to any @Composable () -> Unit slot. Each
 * instance keeps the values it was built with, so a change in selection needs a new instance.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CreditCard
import androidx.compose.material.icons.outlined.RadioButtonChecked
import androidx.compose.material.icons.outlined.RadioButtonUnchecked
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.presentation.components.MovieBoxImage

internal class PlanPaymentOptionContent(
    private val icon: String?,
    private val id: String,
    private val title: String,
    private val selected: Boolean
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            modifier = Modifier
                .heightIn(min = 42.dp)
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // A null, empty or whitespace-only icon falls back to the generic card icon. Only a
            // non-blank value goes to MovieBoxImage as a URL, with a cache id built from the
            // option id, so id "7" gives "payment-7".
            if (!icon.isNullOrBlank()) {
                MovieBoxImage(
                    stableKey = "payment-$id",
                    title = null,
                    modifier = Modifier.size(24.dp),
                    remoteUrl = icon,
                    scale = ContentScale.Fit
                )
            } else {
                Icon(
                    imageVector = Icons.Outlined.CreditCard,
                    contentDescription = null,
                    tint = Neon,
                    modifier = Modifier.size(23.dp)
                )
            }
            // Weight 1 gives the title all the width left after the two icons and the 6 dp gaps,
            // which pushes the marker to the row's far end. Long titles wrap to at most two lines.
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                fontSize = 12.sp,
                maxLines = 2
            )
            // Only the selected state has a content description, so accessibility services
            // announce the chosen option and skip the marker on the others.
            Icon(
                imageVector = if (selected) {
                    Icons.Outlined.RadioButtonChecked
                } else {
                    Icons.Outlined.RadioButtonUnchecked
                },
                contentDescription = if (selected) "انتخاب شده" else null,
                tint = if (selected) Neon else Muted,
                modifier = Modifier.size(17.dp)
            )
        }
    }
}
